/*
 * Runs an interactive console on the DOMSAT protocol converter: each typed command maps, through
 * an anonymous CmdLine registered in the constructor, to a private handler that checks its tokens
 * and usually runs an external helper program in the foreground, mostly under sudo. The ip, mask,
 * gateway and dhcp commands only stage network settings, and the netstart command applies them.
 * run() first handles a post-boot marker file, then hands control to the inherited processInput()
 * loop, and the process exits when that loop ends. Event printing is a separate LogPrinterThread
 * held in one field, which events and stop create and retire.
 */
package com.pelrifen.lrgs.dpc;

import decodes.util.CmdLineArgs;

import ilex.util.CmdLine;
import ilex.util.CmdLineProcessor;
import ilex.util.EnvExpander;
import ilex.util.FileUtil;
import ilex.util.Logger;
import ilex.util.ProcWaiterThread;
import ilex.util.TTYEcho;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

/**
Interface for sending commands from a command line to and DPC.
*/
public class DPCUserInterface
        extends CmdLineProcessor
{
    /**
     * Shared by the static main and the instance; it is built with a log-file path expanded from
     * $LRGSHOME and must be parsed before the interface object is created.
     */
    static CmdLineArgs cmdLineArgs = new CmdLineArgs(false,
        EnvExpander.expand("$LRGSHOME/dpcui.log"));
    /**
     * Null while no event printing is running; at most one printer is referenced at a time because
     * eventsCmd stops any existing one before starting another.
     */
    LogPrinterThread logPrinterThread = null;

    public DPCUserInterface()
    {
        super();
        // Each handler receives the whole token array with the command word at index 0, so the
        // one-argument commands require exactly two tokens and read tokens[1].
        addCmd(new CmdLine("ip",
            "[ip-address] - Sets systems IP address.")
        {
            public void execute(String[] tokens)
            { setIpCmd(tokens); }
        });
        addCmd(new CmdLine("mask",
            "[mask-value] - Sets network mask.")
        {
            public void execute(String[] tokens)
            { setMask(tokens); }
        });
        addCmd(new CmdLine("gateway",
            "[gateway-address] - Sets IP Address of gateway.")
        {
            public void execute(String[] tokens)
            { setGateway(tokens); }
        });
        addCmd(new CmdLine("dhcp",
            " - Tells system to configure network via DHCP")
        {
            public void execute(String[] tokens)
            { dhcpCmd(); }
        });
        addCmd(new CmdLine("netstart",
            " - Tells system to re-start the network interface")
        {
            public void execute(String[] tokens)
            { netstartCmd(); }
        });
        addCmd(new CmdLine("listen",
            "portnum - Sets listening port for DOMSAT data stream")
        {
            public void execute(String[] tokens)
            { listenCmd(tokens); }
        });
        addCmd(new CmdLine("appstart",
            " - Tells system to re-start the Domsat Protocol Daemon")
        {
            public void execute(String[] tokens)
            { appstartCmd(); }
        });
        addCmd(new CmdLine("reboot",
            " - Reboot the entire system")
        {
            public void execute(String[] tokens)
            { rebootCmd(); }
        });
        addCmd(new CmdLine("shutdown",
            " - Shutdown the entire system")
        {
            public void execute(String[] tokens)
            { shutdownCmd(); }
        });
        addCmd(new CmdLine("events",
            " - Start printing events to the screen")
        {
            public void execute(String[] tokens)
            { eventsCmd(); }
        });
        addCmd(new CmdLine("stop",
            " - Stop printing events to the screen")
        {
            public void execute(String[] tokens)
            { stopCmd(); }
        });
        addCmd(new CmdLine("status",
            " - Print the domsat protocol converter status")
        {
            public void execute(String[] tokens)
            { statusCmd(); }
        });

        // Registered after the device commands so help and quit are also available from the same
        // command table.
        addHelpAndQuitCommands();
    }

    public static void main( String[] argv)
    {
        // Arguments are parsed before the interface is built; run() ends by calling System.exit,
        // so main never returns normally.
        cmdLineArgs.parseArgs(argv);
        DPCUserInterface ui = new DPCUserInterface();
        ui.run();
    }

    private void setIpCmd(String[] tokens)
    {
        String IP_Address = "";
        if (tokens.length != 2)
        {
            System.out.println("Usage: ip [IP Address]");
            return;
        }

        try
        {
            // let Java do the error checking for us!!
            InetAddress ipa = InetAddress.getByName(tokens[1]);
            IP_Address = ipa.getHostAddress();
        }
        catch(Exception e)
        {
            System.out.println("Invalid IP Address '" + tokens[1] + "': " + e);
            return;
        }

        try
        {
            String cmd = "sudo setIpAddr " + IP_Address;
            Logger.instance().info("Executing '"+cmd+"'");
            // Blocks until setIpAddr finishes; the success message is printed only if
            // runForeground did not throw.
            ProcWaiterThread.runForeground(cmd, "setIpAddr");
            System.out.println("Static IP address set to '" + IP_Address
                + "'. Issue 'netstart' command to make this take effect.");
        }
        catch(Exception e)
        {
            System.out.println("Error setting IP Address: " + e);
        }
    }

    private void setMask(String[] tokens)
    {
        if (tokens.length != 2)
        {
            System.out.println("Usage: mask [mask-value]");
            return;
        }

        String mask = "";
        try
        {
            InetAddress ma = InetAddress.getByName(tokens[1]);
            mask = ma.getHostAddress();
        }
        catch(Exception e)
        {
            System.out.println("Invalid network mask '" + tokens[1] + "': " + e);
            return;
        }
        try
        {
            String cmd = "sudo setMask " + mask;
            Logger.instance().info("Executing '"+cmd+"'");
            ProcWaiterThread.runForeground(cmd, "setMask");
            System.out.println("Static netmask set to '" + mask
                + "'. Issue 'netstart' command to make this take effect.");
        }
        catch(Exception e)
        {
            System.out.println("Error setting network mask: " + e);
        }
    }

    private void setGateway(String[] tokens)
    {
        String IP_Address = "";
        if (tokens.length != 2)
        {
            System.out.println("Usage: gateway [gateway IP Address]");
            return;
        }
        try
        {
            // Same parse-then-normalize step as for the IP address, so a host name here is
            // resolved to its numeric gateway address.
            InetAddress ipa = InetAddress.getByName(tokens[1]);
            IP_Address = ipa.getHostAddress();
        }
        catch(Exception e)
        {
            System.out.println("Invalid Gateway IP Address '" + tokens[1] +
            "': " + e);
            return;
        }
        try
        {
            String cmd = "sudo setGateway " + IP_Address;
            Logger.instance().info("Executing '"+cmd+"'");
            ProcWaiterThread.runForeground(cmd, "setGateway");
            System.out.println("Gateway IP address set to '" + IP_Address
                + "'. Issue 'netstart' command to make this take effect.");
        }
        catch(Exception e)
        {
            System.out.println("Error setting Gateway Address: " + e);
        }

    }


    private void dhcpCmd()
    {
        try
        {
            // Takes no arguments; like the static address commands, it only stages the setting
            // until netstart restarts the network.
            ProcWaiterThread.runForeground("sudo setDHCP", "setDHCP");
            System.out.println("Network set to use DHCP. Issue 'netstart' command to make this take effect.");
        }
        catch(Exception e)
        {
            System.out.println("Error setting DHCP: " + e);
        }
    }

    private void netstartCmd()
    {
        try
        {
            System.out.println("Restarting network services.");
            System.out.println("If you are logged in via ssh, you may be disconnected.");
            // Restarting the network service can drop the current remote session, which is why the
            // warning is printed before the call rather than after.
            ProcWaiterThread.runForeground("sudo /sbin/service network restart", "netstart");
        }
        catch(Exception e)
        {
            System.out.println("Error restarting network: " + e);
        }
    }

    private void listenCmd(String[] tokens)
    {
        if (tokens.length != 2)
        {
            System.out.println("Usage: listen [portnum]");
            return;
        }
        int portnum = 9000;
        try
        {
            // Any non-integer text is rejected here; the parsed value is passed unchanged to
            // setDpcPort, which runs without sudo.
            portnum = Integer.parseInt(tokens[1]);
        }
        catch (Exception e)
        {
            System.out.println("Invalid port number '" + tokens[1] + "'");
            System.out.println("Port number must be an integer.");
            return;
        }
        try
        {
            System.out.println("Setting DPC Listening port to " + portnum);
            ProcWaiterThread.runForeground("setDpcPort " + portnum, "setDpcPort");
        }
        catch(Exception e)
        {
            System.out.println("Error setting DPC port: " + e);
        }
    }

    private void appstartCmd()
    {
        System.out.println("Restarting DCP application. Please allow 30 seconds...");
        // delete the lock file. This kills the currently running instance.
        File lockFile = new File(EnvExpander.expand("$LRGSHOME/dpc.lock"));
        // delete() returns false when the lock file is absent or cannot be removed; in that case
        // nothing is reported, but the wait and restart below still happen.
        if (lockFile.delete())
        {
            System.out.println("Deleted " + lockFile.getPath());
            System.out.println("Previous instance stopped.");
        }
        // Waits 15 seconds so the previous instance can notice its lock file is gone and exit
        // before startDPC launches a new one; an interrupt only shortens the wait.
        try { Thread.sleep(15000L); } catch(InterruptedException ex) {}
        try
        {
            System.out.println("Restarting DPC Daemon");
            ProcWaiterThread.runForeground("startDPC", "startDPC");
        }
        catch(Exception e)
        {
            System.out.println("Error starting DPC Daemon: " + e);
        }
    }

    private void rebootCmd()
    {
        System.out.print("Are you sure you want to reboot the system (y/n): ");
        String s = TTYEcho.readLn();
        // Only an answer whose first character is 'y' or 'Y' proceeds; a null reply (end of input)
        // or an empty line cancels without a message.
        if (s != null && s.length() > 0 && (s.charAt(0) == 'Y' || s.charAt(0) == 'y'))
        {
            try
            {
                System.out.println("Rebooting now ...");
                ProcWaiterThread.runForeground("sudo /usr/bin/reboot", "reboot");
            }
            catch(Exception e)
            {
                System.out.println("Error running 'reboot': " + e);
            }
        }
    }

    private void shutdownCmd()
    {
        System.out.print("Are you sure you want to shutdown the system (y/n): ");
        String s = TTYEcho.readLn();
        // Same confirmation rule as reboot: a reply such as "yes" proceeds, while "no", an empty
        // line or null leaves the system running.
        if (s != null && s.length() > 0 && (s.charAt(0) == 'Y' || s.charAt(0) == 'y'))
        {
            try
            {
                System.out.println("Shutting down now ...");
                ProcWaiterThread.runForeground("sudo /sbin/shutdown -h 0", "shutdown");
            }
            catch(Exception e)
            {
                System.out.println("Error running 'shutdown': " + e);
            }
        }
    }

    private void eventsCmd()
    {
        if (logPrinterThread != null)
            stopCmd();
        System.out.println("Starting Log Print");
        logPrinterThread = new LogPrinterThread();
        logPrinterThread.start();
    }

    private void stopCmd()
    {
        if (logPrinterThread != null)
        {
            System.out.println("Stopping Log Print");
            // shutdown() only sets a flag, so the thread may still print one more batch and exits
            // within about a second; the reference is dropped at once without waiting.
            logPrinterThread.shutdown();
            logPrinterThread = null;
        }
    }

    private void statusCmd()
    {
        File statFile = new File(EnvExpander.expand("$LRGSHOME/dpc.stat"));
        // An unreadable status file ends the command here, so the network configuration below is
        // not shown either.
        if (!statFile.canRead())
        {
            System.out.println("Status file '" + statFile.getPath() +
            "' doesn't exist or is not readable.");
            return;
        }

        try
        {
            // A read failure is logged through failure() instead of ending the command, so the
            // network section still runs.
            String s = FileUtil.getFileContents(statFile);
            System.out.println(s);
        }
        catch(Exception e)
        {
            failure("Cannot read DPC Status from '" + statFile.getPath() + "': "
                + e);
        }

        try
        {
            // runForeground returns the helper's output text, which is printed under the heading.
            String s = ProcWaiterThread.runForeground("showNetwork", "showNetwork");
            System.out.println("Network Configuration:");
            System.out.println(s);
        }
        catch(Exception e)
        {
            failure("Cannot get network status from /tmp/ns");
        }
    }

    private void passwdCmd()
    {
        // Ask the user interactively to enter a new domsat password
        String s = TTYEcho.readPassword("Enter new domsat Password: ");
        if (s == null)
            return;

        String pw = s.trim();

        // The length check is applied after trimming, so surrounding spaces do not count toward
        // the 8 characters.
        if (pw.length() < 8)
        {
            System.out.println("Password must be at least 8 chars long.");
            return;
        }

        s = TTYEcho.readPassword("        Re-enter Password: ");
        // The first entry is trimmed but the second is compared as typed, so the second entry must
        // match the trimmed text exactly.
        if (pw.compareTo(s) != 0)
        {
            System.out.println("Passwords do not match, record unchanged.");
            return;
        }
        // Send it to the data source.
        try
        {
           ProcWaiterThread.runForeground("setDomsatPw '" + pw + "'", "SetDomsatPw");
        }
        catch(IOException e)
        {
            System.out.println("Cannot set password for domsat: " + e);
        }
    }

    public void run()
    {
        // $HOME/booted marks the first run of this user interface since
        // the DPC was booted.
        File booted = new File(EnvExpander.expand("$HOME/booted"));
        // When the marker exists, the daemon is started and the marker removed; if removal
        // succeeds, the process exits without opening the prompt, and if it fails, the interactive
        // session starts as usual.
        if (booted.exists())
        {
            // If so, start the DPC Daemon.
            try
            {
                System.out.println("Restarting DPC Daemon");
                ProcWaiterThread.runForeground("startDPC", "startDPC");
            }
            catch(Exception e)
            {
                System.out.println("Error starting DPC Daemon: " + e);
            }
            if (booted.delete())
                System.exit(0);
        }



        System.out.println("DOMSAT Protocol Converter User Interface");
        System.out.println("Type 'help' for list of valid commands.");

        try
        {
            // Reads and dispatches commands until the input ends; end of input arrives as
            // EOFException, whose message is printed before exiting.
            processInput();
        }
        catch(EOFException ex)
        {
            System.out.println(ex.getMessage());
            System.exit(0);
        }
        catch(Exception e)
        {
            String msg = "Unexpected exception (process terminating): " + e;
            System.out.println(msg);
            e.printStackTrace(System.out);
        }
        // Reached after a non-EOF exception has been reported, so every path out of run() exits
        // with status 0.
        System.exit(0);
    }

    public void failure(String msg)
    {
        // Routes handler failures to the shared Logger instead of the console, so they appear in
        // the log rather than on the screen.
        Logger.instance().failure(msg);
    }
}
