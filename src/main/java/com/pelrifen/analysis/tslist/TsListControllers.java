package com.pelrifen.analysis.tslist;

  /**
   * This interface is implemented so that the GUI can call for the following operations.
   * These methods are defined in the implementors of this interface. For example,
   * TsListPanel implements this interface and these methods pertain to Time Series entities.
   */
  public interface TsListControllers
  {

    /**
     * Perform a refresh. This will update the associated list component, if it exists.
     */
    public void refresh();

    /**
     * Perform an open
     */
    public void openPressed();

    /**
     * Perform a New
     */
    public void newPressed();

    /**
     * Perform a delete on the selected entity.
     */
    public void deletePressed();

    /**
     * This method should return a descriptive String for this type of entity (e.g., "Time Series").
     * @return the string
     */
    public String getEntityType();

  }
