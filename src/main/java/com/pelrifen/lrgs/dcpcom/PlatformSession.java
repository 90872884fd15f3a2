/*
 * Runs one platform session as a Runnable, moving sessionState through Initializing, Opening,
 * Connecting, Authenticating, InitProtocol and Running. Along the way it builds the device,
 * connect manager, authentication manager and protocol from the PlatformSessionConfig by
 * reflection. Each typed failure (init, device, connect, authentication, protocol) is logged and
 * recorded as a DapsFailureCode in the config's platform stats. Cleanup then disconnects and
 * closes whatever was opened, sets the final state and calls sessionManager.sessionDone. compareTo
 * gives the scheduler its order: Ready sessions first, then priority, queued value, platform ref
 * name and ref hash code.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;

import decodes.db.Database;

import ilex.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lrgs.common.DapsFailureCode;

/**
 * This class contains all configuration elements, as well as the current
 * running state, of a single platform session.
 */
public class PlatformSession implements Comparable<PlatformSession>,
        Runnable {

    // Configuration for this session:
    private PlatformSessionConfig platformSessionConfig = null;

    // State of operation of this session:
    private SessionState sessionState = SessionState.Unknown;

    // Pointers to objects that implemement the interfaces of the types used in
    // this session:
    private Device device = null;
    private ConnectManager connectManager = null;
    private AuthenticationManager authenticationManager = null;
    /**
     * Created late by initProtocol, after authentication succeeds, so it stays null if the session
     * fails earlier.
     */
    private SessionProtocol protocol = null;
    
    // Pointer to parent managaer (needed for callback when done):
    private SessionManager sessionManager;

    //temporary queued value
    private long queued = 0;
    /**
     * Set by shutdown(); nothing in run reads it.
     */
    private boolean _shutdown = false;
    /**
     * Only stored and returned through its getter and setter here.
     */
    private Date enqueued = null;
    /**
     * Stamped at the start of run() and, for non-listening sessions, copied into the platform
     * stats as the last contact time.
     */
    private Date runStarted = null;
    /**
     * Stamped after cleanup, just before the session manager is told the session is done.
     */
    private Date runStopped = null;
    /**
     * Given the UTC zone in the constructor; hour 14 and minute 5 format as a "-1405" suffix after
     * the date.
     */
    private SimpleDateFormat sessionDateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmm");
    /**
     * Only held for callers through isKeepEnabled and setKeepEnabled.
     */
    private boolean keepEnabled=false;
    
    public PlatformSession(PlatformSessionConfig platformSessionConfig) {
        super();
        this.platformSessionConfig = platformSessionConfig;
        this.sessionDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }

    public void setAuthenticationManager(
            AuthenticationManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }

    public ConnectManager getConnectManager() {
        return connectManager;
    }

    public void setConnectManager(ConnectManager connectManager) {
        this.connectManager = connectManager;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * The scheduler uses this to handle priortization. Higher priority
     * objects will "compareTo" lower priority objects, as sorting
     * ascending will put the higher priority object nearer to the top of
     * the queue.
     */
    @Override
    public int compareTo(PlatformSession other) {
        if (this == other) {
            return 0;
        }
        // a session in the ready state will always compare as "less than"
        // one that is not ready.
        if (this.sessionState == SessionState.Ready && other.sessionState != SessionState.Ready) {
            // A Ready session sorts first even if its priority value is larger than the other's.
            return -1;
        }
        if (this.sessionState != SessionState.Ready && other.sessionState == SessionState.Ready) {
            return 1;
        }

        // Sort by priority.
        int diff = this.platformSessionConfig.getPriority() -
                other.platformSessionConfig.getPriority();
        // A smaller priority value sorts first: priorities 2 and 5 give diff -3, so the priority-2
        // session comes first.
        if (diff != 0) {
            return diff;
        }
        
        // if the priority is the same, then select the one queued
        if (queued < other.queued)
        {
        	// With equal priority, the smaller queued value sorts first.
        	return -1;
        }
        
        if (queued > other.queued)
        {
        	return 1;
        }
        
        // if more still the same, then rank by PlatformRef name
        PlatformRef ourPlatformRef = this.platformSessionConfig.getPlatformRef();
        PlatformRef theirPlatformRef = other.platformSessionConfig.getPlatformRef();

        // If either session has no platform ref or ref name, the null dereference is caught and
        // the session missing them sorts first.
        try {
        	diff = ourPlatformRef.getPlatformRefName().compareTo(theirPlatformRef.getPlatformRefName());
        } catch  (NullPointerException e) {
        	boolean ourMissing = ourPlatformRef == null || ourPlatformRef.getPlatformRefName() == null;
        	boolean theirMissing = theirPlatformRef == null || theirPlatformRef.getPlatformRefName() == null;
        	// Reached when either side lacks a ref or a name; two missing sides compare equal.
        	if (ourMissing == theirMissing) {
        		return 0;
        	}
        	return ourMissing ? -1 : 1;
        }
        		
        // Names differ, so String.compareTo's lexical order decides, e.g. "A1" before "B7".
        if (diff != 0)
        {
        	return diff;
        }
        
        // if even STILL the same, then sort by hashcode of platformRef
        int ourRefHashcode = ourPlatformRef.hashCode();
        int theirRefHashcode = theirPlatformRef.hashCode();

        // Separates distinct refs that share a name; Integer.compare yields only -1, 0 or 1.
        if (ourRefHashcode != theirRefHashcode)
        {
        	return Integer.compare(ourRefHashcode, theirRefHashcode);
        }
        
        // Equal hash codes, for example the same ref object, make the sessions compare equal.
        return 0;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    public SessionProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(SessionProtocol protocol) {
        this.protocol = protocol;
    }

    public PlatformSessionConfig getPlatformSessionConfig() {
        return platformSessionConfig;
    }

    public SessionManager getSessionManager() {
		return sessionManager;
	}

	public long getQueued() {
		return queued;
	}

    public void setQueued(long queued) {
		this.queued = queued;
	}
    
    public String getName()
    {
    	return getPlatformSessionConfig().getSessionName();
    }

	public void shutdown()
	{
		_shutdown = true;
	}
	
    @Override
    public void run() {
        // Every path reaching cleanup sets this to Success or Failed; Unknown is only the starting
        // value.
        SessionState finalState = SessionState.Unknown;
        try {
        	
        	runStarted = new Date();
        	// Scheduled sessions need a non-null PlatformStats here, since it is used without a
        	// check; listening-socket sessions skip the stats update.
        	if (!this.platformSessionConfig.islisteningSocket()) {
				PlatformStats plStats = this.platformSessionConfig.getPlatformStats();
				plStats.setLastContact(runStarted);
				
				debug("Platform stats : last data contact" + plStats.getLastContact());
				debug("Platform stats : last data collected" + plStats.getLastDataCollection());
        	}
        	
            sessionState = SessionState.Initializing;
            // Must run first, because it builds the device and managers that the next steps call.
            initialize();

            debug("Opening Device " + device.getDeviceTypeName());
            sessionState = SessionState.Opening;
            // The device is opened before connecting; the DeviceFailure handler checks isOpen to
            // decide whether a disconnect is still wanted.
            device.open(this);

            debug("Connecting with " + connectManager.getName());
            sessionState = SessionState.Connecting;
            connectManager.connect(this);
            
            debug("Authenticating with " + authenticationManager.getName());
            sessionState = SessionState.Authenticating;
            authenticationManager.authenticate(this);
              
            sessionState = SessionState.InitProtocol;
            // A bad protocol name is caught only here, after the link is up and authenticated, and
            // is recorded as BAD_CONFIG.
            initProtocol();
            
            debug("Running protocol " + protocol.getName());
            sessionState = SessionState.Running;
            protocol.doSession(this);
            finalState = SessionState.Success;

        } catch (RuntimeException e) {
          // Unlike the typed failures, an unexpected runtime error adds no failure code; it is
          // only printed and logged.
          e.printStackTrace();
          failure("Session Error: " + e);
          finalState = SessionState.Failed;
        } catch (SessionInitFailure e) {
            // addFailureCode does nothing when the config has no platform stats.
            platformSessionConfig.addFailureCode(DapsFailureCode.BAD_CONFIG);
            failure("Session Init Failure: " + e.getMessage());
            finalState = SessionState.Failed;
        } catch (DeviceFailure e) {
            platformSessionConfig.addFailureCode(DapsFailureCode.DEVICE_FAILED);
            failure("Device Failure: " + e.getMessage());
            finalState = SessionState.Failed;

            // If open failed, drop the connect manager so no disconnect
            // is attempted.
            if (!device.isOpen()) {
                connectManager = null;
            }
        } catch (ConnectFailure e) {
            platformSessionConfig.addFailureCode(DapsFailureCode.CALL_FAILED);
            failure("Connect Failure: " + e.getMessage());
            finalState = SessionState.Failed;
        } catch (AuthenticationFailure e) {
            platformSessionConfig.addFailureCode(DapsFailureCode.AUTH_FAILED);
            failure("Authentication Failure: " + e.getMessage());
            finalState = SessionState.Failed;
        } catch (ProtocolFailure e) {
            platformSessionConfig.addFailureCode(DapsFailureCode.PROTOCOL_FAILED);
            failure("Protocol Failure: " + e.getMessage());
            finalState = SessionState.Failed;
        }

        // Every caught failure and the success path reach this cleanup stage.
        sessionState = SessionState.Cleaning;

        // Null when initialize failed before creating it, or when the device never opened.
        if (connectManager != null) {
            debug("Disconnecting with " + connectManager.getName());
            connectManager.disconnect();
        }

        // The device is null if initialize failed before creating it, and a device that never
        // opened is not closed.
        if (device != null && device.isOpen()) {
            debug("Closing device " + device.getName());
            device.close();
        }
        
        // Here finalState can only be Success, so success is recorded the same way as the failure
        // codes.
        if (finalState != SessionState.Failed) {
        	platformSessionConfig.addFailureCode(DapsFailureCode.SESSION_SUCCESS);
		}
        
        sessionState = finalState;
        
        runStopped = new Date();
        // Unlike the stats update at the start, this one is null-checked, so listening sessions
        // without stats get through.
        if (getPlatformSessionConfig().getPlatformStats() != null) {
        	debug("Exit: Platform stats : last data contact" + getPlatformSessionConfig().getPlatformStats().getLastContact());
        	debug("Exit: Platform stats : last data collected" + getPlatformSessionConfig().getPlatformStats().getLastDataCollection());
        }

        // The session manager must be set before run; it is called last, so it sees the final
        // state and both timestamps.
        this.sessionManager.sessionDone(this);
    }

    /**
     * Resolves each manager through its type enum to a class that is then instantiated; an
     * unmatched name or an unloadable class leaves cls null and becomes a SessionInitFailure.
     */
    private void initialize() throws SessionInitFailure {
        Logger.instance().debug1(
                "Session " + getName() + " Initializing.");
        Database.getDb();
        PlatformRef platformRef = platformSessionConfig.getPlatformRef();

        // A device supplied through setDevice skips this whole block, so its connect manager must
        // also be supplied through setConnectManager.
        if (device == null) {
            if (platformRef != null) {
                DeviceConfig deviceConfig = platformRef.getDeviceConfig();
                if (deviceConfig == null) {
                    throw new SessionInitFailure(
                            "No device config");
                }
                // Instantiate the device class using reflection.
                String devt = deviceConfig.getDeviceType();
                Class<?> cls = null;
                try {
                    DeviceType dt = DeviceType.getByName(devt);
                    if (dt != null) {
                        cls = dt.getExecClass();
                    }
                    if (cls == null) {
                        throw new SessionInitFailure(
                                "No device type enum match for '" + devt + "'");
                    }
                    device = (Device) cls.newInstance();
                } catch (SessionInitFailure e) {
                    // Rethrown unchanged so the generic catch below does not wrap it a second
                    // time.
                    throw e;
                } catch (Exception e) {
                    // Covers instantiation errors, such as a class without a public no-argument
                    // constructor or one that is not a Device.
                    throw new SessionInitFailure(
                            "Cannot instantiate device class '" + cls.getName()
                                    + "' for device type '" + devt + "': " + e);
                }

                // Instantiate the connect manager class using reflection.
                String ct = deviceConfig.getConnectType();
                // A blank value, or "null" or "none" in any letter case (e.g. "NONE"), means no
                // connection step and gives a NullConnector.
                if (ct == null || ct.trim().length() == 0
                        || ct.equalsIgnoreCase("null")
                        || ct.equalsIgnoreCase("none")) {
                    connectManager = new NullConnector();
                } else {
                    try {
                        // Reset so a stale device class is not reused for the connect type.
                        cls = null;
                        ConnectType ctt = ConnectType.getByName(ct);
                        if (ctt != null) {
                            cls = ctt.getExecClass();
                        }
                        if (cls == null) {
                            throw new SessionInitFailure(
                                    "No connect type enum match for '" + ct
                                            + "'");
                        }
                        connectManager = (ConnectManager) cls.newInstance();
                    } catch (SessionInitFailure e) {
                        throw e;
                    } catch (Exception e) {
                        throw new SessionInitFailure(
                                "Cannot instantiate connect-type class '"
                                        + cls.getName()
                                        + "' for connect type '" + ct + "': "
                                        + e);
                    }
                }
            } else {
                throw new SessionInitFailure(
                        "No platform reference and no device!");
            }
        }

        // Instantiate the authentication manager class using reflection.

        String at = platformSessionConfig.getAuthenticationType();
        // A blank type defaults to implicit authentication. getAuthenticationType returns null
        // when neither a platform ref nor a listen socket config is present.
        if (at == null || at.trim().length() == 0) {
            authenticationManager = new ImplicitAuthentication();
        } else {
            Class<?> cls = null;
            try {
                AuthenticationType att = AuthenticationType.getByName(at);
                if (att != null) {
                    cls = att.getExecClass();
                }
                if (cls == null) {
                    throw new SessionInitFailure(
                            "No authentication type enum match for '" + at + "'");
                }
                authenticationManager = (AuthenticationManager) cls
                        .newInstance();
            } catch (SessionInitFailure e) {
                throw e;
            } catch (Exception e) {
                throw new SessionInitFailure(
                        "Cannot instantiate authentication-type class '"
                                + cls.getName()
                                + "' for type '" + at + "': "
                                + e);
            }
        }
    }

    /**
     * Unlike authentication, a protocol has no default, so a blank name is a configuration
     * failure.
     */
    private void initProtocol() throws SessionInitFailure {
        Logger.instance().debug1(
                "Session " + getName() + " Protocol Initializing.");
        Database.getDb();

        String prt = this.platformSessionConfig.getProtocol();
        if (prt == null || prt.trim().length() == 0) {
            throw new SessionInitFailure(
                    "Protocol cannot be null");
        }

        Class<?> cls = null;
        try {
            // Matches constant names ignoring case, so "ssp" gives SSP, and getExecClass loads its
            // class through the system class loader or returns null.
            ProtocolType protoType = ProtocolType.getByName(prt);
            if (protoType != null) {
                cls = protoType.getExecClass();
            }
            if (cls == null) {
                throw new SessionInitFailure(
                        "No ProtocolType enum match for '" + prt + "'");
            }
            protocol = (SessionProtocol) cls.newInstance();
        } catch (SessionInitFailure e) {
            throw e;
        } catch (Exception e) {
            throw new SessionInitFailure(
                    "Cannot instantiate ProtocolType class '" + cls.getName()
                            + "' for type '" + prt + "': "
                            + e);
        }
    }

    /**
     * These helpers prefix each message with "Session <name>" and pass it to the matching Logger
     * level.
     */
    public void failure(String msg) {
        Logger.instance().failure("Session " + getName() + " Failure: " + msg);
    }

    public void warning(String msg) {
        Logger.instance().warning("Session " + getName() + " Warning: " + msg);
    }

    public void info(String msg) {
        Logger.instance().info("Session " + getName() + ": " + msg);
    }

    public void debug(String msg) {
        Logger.instance().debug1("Session " + getName() + ": " + msg);
    }

	public Date getEnqueued() {
		return enqueued;
	}

	public void setEnqueued(Date enqueued) {
		this.enqueued = enqueued;
	}

	public Date getRunStarted() {
		return runStarted;
	}

	public void setRunStarted(Date runStarted) {
		this.runStarted = runStarted;
	}

	public Date getRunStopped() {
		return runStopped;
	}

	public void setRunStopped(Date runStopped) {
		this.runStopped = runStopped;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public SimpleDateFormat getSessionDateFormat() {
		return sessionDateFormat;
	}


	public boolean isKeepEnabled() {
		return keepEnabled;
	}

	public void setKeepEnabled(boolean keepEnabled) {
		this.keepEnabled = keepEnabled;
	}

}
