package com.pelrifen.analysis.tslist;

/**
 * Editor tabs implement this interface. TsEntityOpsPanel forwards its buttons to it, and
 * TsDbEditorTabbedPane.saveAll calls saveEntity.
 */
public interface TsEntityOpsController
{
    /**
     * performed by Save button. Must be implemented in controller.
     */
    public void saveEntity();

    /**
     * performed by Correction button. Must be implemented in controller.
     */
    public void correctionsEntity();

    /**
     * perfomed by Close button. Must be implemented in the controller.
     */
    public void closeEntity();
    
    /**
     * Return the name of the entity being edited.
     * @return the entity name.
     */
    public String getEntityName();
    
}
