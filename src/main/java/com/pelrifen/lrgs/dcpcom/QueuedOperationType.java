/*
 * Lists the operations that can be queued for a platform. Each carries a description and property
 * hints written as "Name - explanation", and the CLI group handles parameters, files and reboot.
 * fromString turns a stored name back into a constant by matching names without regard to case.
 */
package com.pelrifen.lrgs.dcpcom;

public enum QueuedOperationType {

	SetClock(  "Set time on data logger from server clock.",
			new String[]{}),
	/**
	 * The two literals join into a single hint, so PollLatest has one property, not two.
	 */
	PollLatest(  "Retrieve new data since last station contact.",
			new String[]{"Since - Override stored last contact time."
				+ "Format(YYYY/MM/dd-HH:mm:ss)."}),
	PollTimeRange(  "Retrieve data between specified since/until times.",
			new String[]{"Since - YYYY/MM/dd-HH:mm:ss.",
				"Until - YYYY/MM/dd-HH:mm:ss."}),
	PollCurrent( "Retrieve current data values.",
			new String[]{"Params - (optional) comma-separated list of param names."}),
	ImplicitPollCurrent( "Receives current data values.",
			new String[]{}),
	/* CLI capabilities */
	SetParameter( "Set a named parameter value on the DCP.",
			new String[]{"Name - Name of param on the DCP.",
				"Value - Value to set parameter to."}),
	GetParameter( "Get a named parameter value from the DCP.",
			new String[]{"Name - Name of param on the DCP."}),
	SendFile( "Sends a file to the DCP.",
			new String[]{"File Name - Location of file to be sent from the server.",
				"Remote Name - Location of file to be sent on the DCP."}),
	GetFile( "Gets a file from the DCP",
			new String[]{"Remote Name - Location of file to be retrived from the DCP.",
				"File Name - Location of file to be saved on the server."}),
	Reboot( "Reboots DCP.",
			new String[]{}),
	;
	
	private String description;
	/**
	 * getPropList returns this same array, and an empty array means the operation takes no
	 * properties.
	 */
	private String[] propList;

    QueuedOperationType(String description, String[] propList) {
        this.description = description;
        this.propList = propList;
    }

    public String getDescription()
    {
    	return description;
    }
    
    public String[] getPropList()
    {
    	return propList;
    }

    /**
     * s must not be null, since it is the receiver of equalsIgnoreCase; "polllatest" returns
     * PollLatest, and an unknown name returns null.
     */
    public static QueuedOperationType fromString(String s) {
    	for(QueuedOperationType t : QueuedOperationType.values())
    	{
    		if (s.equalsIgnoreCase(t.toString()))
    			return t;
    	}
    	return null;
    }
}
