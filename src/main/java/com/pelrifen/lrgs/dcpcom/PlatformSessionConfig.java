/*
 * Gathers what one session needs: either a listen socket config, or a schedule entry plus a
 * platform ref, with optional platform stats. Lookups prefer platform-ref values and fall back to
 * the listen socket config, or to global properties for getProperty. Priority is fixed in the
 * constructors as the sum of the given parts. Failure codes reach the platform stats only when
 * stats were supplied.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.ListenSocketConfig;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;
import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;

import ilex.util.Logger;

import java.util.ArrayList;

import lrgs.common.DapsFailureCode;

/**
 * Platform Session Configuration contains all of the parameters necessary to
 * create a single platform session.
 *
 * This simply provides access to all the pieces that are needed to setup a
 * session.
 *
 */
public class PlatformSessionConfig {

    private ScheduleEntry scheduleEntry = null;
    private PlatformRef platformRef = null;
	private ListenSocketConfig listenSocketConfig = null;
    private PlatformStats platformStats = null;
    /**
     * Set only through its setter, not derived from listenSocketConfig; PlatformSession.run uses
     * it to skip the last-contact update.
     */
    private boolean islisteningSocket = false;

    // This session's priority.  This will be the sum of the 
    // priorities of its schedule entry and platform ref, or the
    // priority of its listen socket config.
    private int priority = 0;

    /**
     * Priority comes only from the listen socket, so priority 3 there gives 3.
     */
    public PlatformSessionConfig(ListenSocketConfig listenSocketConfig) {
		super();
		this.listenSocketConfig = listenSocketConfig;
		if (listenSocketConfig != null) {
			priority +=	listenSocketConfig.getPriority();
		}
	}

	/**
	 * Schedule entry priority 2 and platform ref priority 5 give 7. No stats are kept, so
	 * addFailureCode records nothing.
	 */
	public PlatformSessionConfig(ScheduleEntry scheduleEntry,
            PlatformRef platformRef) {
        super();
        this.scheduleEntry = scheduleEntry;
        this.platformRef = platformRef;
        if (scheduleEntry != null) {
            priority += scheduleEntry.getPriority();
        }
        if (platformRef != null) {
            priority += platformRef.getPriority();
        }
    }

    public PlatformSessionConfig(ScheduleEntry scheduleEntry,
            PlatformRef platformRef, PlatformStats platformStats) {
        super();
        this.scheduleEntry = scheduleEntry;
        this.platformRef = platformRef;
        this.platformStats = platformStats;
        if (scheduleEntry != null) {
            priority += scheduleEntry.getPriority();
        }
        if (platformRef != null) {
            priority += platformRef.getPriority();
        }
    }

    /**
     * @return The set of queued ops for the listen socket or schedule entry,
     * plus those of the platform.
     */
    public ArrayList<QueuedOperation> getQueuedOperations() {
        ArrayList<QueuedOperation> ret;
		// A listen socket's operations take precedence over a schedule entry's, and each list is
		// copied into a new ArrayList.
		if (listenSocketConfig != null) {
	        ret = new ArrayList<QueuedOperation>(listenSocketConfig.getQueuedOperations());
		} else if (scheduleEntry != null) {
            ret = new ArrayList<QueuedOperation>(scheduleEntry.getQueuedOperations());
        } else {
            ret = null;
        }
        // Guarantees a non-empty-safe list to append to when neither source exists.
        if (ret == null) {
            ret = new ArrayList<QueuedOperation>();
        }
        if (platformRef != null) {
        	ArrayList<QueuedOperation> qops = platformRef.getQueuedOperations();
        	Logger.instance().debug1("PlatformSessionConfig.getQueuedOperations:  "
        		+ "platformRefName='" + platformRef.getPlatformRefName() + "'"
        		+ " #ops = " + qops.size());
        	if (qops.size() > 0)
        		Logger.instance().debug1("Op[0]=" + qops.get(0).toString());
        	// Platform operations go after the socket or schedule operations. The platform ref's
        	// list must be non-null, since its size is read above.
        	ret.addAll(qops);
        }
        return ret;
    }

    public String getProperty(String name) {
        String ret = null;
        // A property set on the platform ref overrides the global one of the same name.
        if (platformRef != null) {
            ret = platformRef.getProperty(name);
        }
        if (ret != null) {
            return ret;
        }
        return GlobalProperties.instance().getProperty(name);
    }

    public ScheduleEntry getScheduleEntry() {
        return scheduleEntry;
    }

    public PlatformRef getPlatformRef() {
        return platformRef;
    }

    /**
     * Schedule "Hourly" with ref "P1" gives "Hourly P1". A listen socket alone gives its name with
     * a leading space.
     */
    public String getSessionName() {
        String ret = "";
        if (scheduleEntry != null) {
            ret += scheduleEntry.getScheduleEntryName();
        }
        if (platformRef != null) {
            ret += " " + platformRef.getPlatformRefName();
        }
		if ( listenSocketConfig != null ) {
			ret += " " + listenSocketConfig.getListenSocketName();
		}
        return ret;
    }

    public int getPriority() {
        return priority;
    }

    // some convenience getters:
    public String getAuthenticationType() {
		// A present platform ref wins even when its type is null; that null then leads
		// PlatformSession to implicit authentication.
		if (platformRef != null) {
			return platformRef.getAuthenticationType();
		} else if (listenSocketConfig != null) {
			return listenSocketConfig.getAuthenticationType();
		}
		return null;
    }

    public String getProtocol() {
        
    	// Unlike the authentication type, a blank ref protocol falls back to the listen socket's
    	// protocol.
    	if (this.platformRef != null && (this.platformRef.getProtocol() != null && this.platformRef.getProtocol().trim().length() > 0))
    	{
    		return this.platformRef.getProtocol();
    	}
    	
    	if (this.listenSocketConfig != null) {
			return listenSocketConfig.getProtocol();
		}
    	return null;
    }

	/**
	 * Priority keeps the value computed in the constructor; only the ref and stats change.
	 */
	public void setPlatformRef(PlatformRef platformRef,
			PlatformStats platformStats) {
		this.platformRef = platformRef;
		this.platformStats = platformStats;
	}

	public PlatformStats getPlatformStats() {
		return platformStats;
	}
	
	/**
	 * Codes are dropped without notice when no platform stats were supplied.
	 */
	public void addFailureCode(DapsFailureCode err) {
		if (platformStats != null) {
			platformStats.addCode(err.getCode());
		}
	}
	
	public boolean islisteningSocket() {
		return islisteningSocket;
	}

	public void setIslisteningSocket(boolean islisteningSocket) {
		this.islisteningSocket = islisteningSocket;
	}
	
}
