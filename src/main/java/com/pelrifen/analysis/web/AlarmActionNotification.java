/*
 * Keeps one user group's alarm contacts (an email address, an SMS number with provider, and a
 * voice number for each of four levels: critical, warning, diagnostic and timeout) and maps them
 * to stored alarm actions and severities. init caches the database handle, the group and the
 * provider enum. getAlarms then loads the existing actions and severities by name and copies their
 * properties into the contact fields. Callers edit the fields through the setters, and
 * saveActionAlarms builds, rewrites or deletes one action per channel and level, links them to the
 * four severities and writes everything back. Stored names take the form channel-level-group or
 * level-group, so the lookups and the saves refer to the same records.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.DbEnum;
import decodes.db.EnumValue;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Class to wrap the Alarm Action.
 */
public class AlarmActionNotification {
	/**
	 * Provider enum read in init; its entries fill providerHash.
	 */
	private DbEnum dbenum = null;
	private EnumValue enumValue = null;
	/**
	 * Maps each provider enum value to its description. It is filled by init, and a later init
	 * replaces descriptions for existing keys. Because it is a TreeMap, iterating it lists
	 * providers in key order.
	 */
	private TreeMap<String, String> providerHash = new TreeMap<String, String>();
	/**
	 * Contact fields for the critical level. Each level (cri, war, dia, to) has the same four
	 * fields, and an empty value means no action of that channel should exist for the level.
	 */
	private String criEmailAdd = "";
	private String criSmsNo = "";
	private String criVoiceCallNo = "";
	private String criSmsProvider = "";
	private String warEmailAdd = "";
	private String warSmsNo = "";
	private String warVoiceCallNo = "";
	private String warSmsProvider = "";
	private String diaEmailAdd = "";
	private String diaSmsNo = "";
	private String diaVoiceCallNo = "";
	private String diaSmsProvider = "";

	/*
	Actions for timeouts
	 */
	private String toEmailAdd = "";
	private String toSmsNo = "";
	private String toVoiceCallNo = "";
	private String toSmsProvider = "";

	private UserContext userContext = null;
	/**
	 * SMTP settings built by initProperties and copied into each email action; the object stays
	 * empty until getAlarms has run.
	 */
	private Properties emailProperties = new Properties();
	/**
	 * Database handle taken from the user context in init. Every read, write and delete goes
	 * through it, so init must come first.
	 */
	TempestTsdb tsdb = null;

	/**
	 * Actions loaded by getAlarmActions. When one is non-null, saving updates that same object in
	 * place or deletes it by id. A save without a prior load starts from new action objects
	 * instead.
	 */
	AlarmAction criEmailAlarmAction = null;
	AlarmAction criSmsAlarmAction = null;
	AlarmAction criVoiceAlarmAction = null;
	AlarmAction warEmailAlarmAction = null;
	AlarmAction warSmsAlarmAction = null;
	AlarmAction warVoiceAlarmAction = null;
	AlarmAction diaEmailAlarmAction = null;
	AlarmAction diaSmsAlarmAction = null;
	AlarmAction diaVoiceAlarmAction = null;
	AlarmAction toEmailAlarmAction = null;
	AlarmAction toSmsAlarmAction = null;
	AlarmAction toVoiceAlarmAction = null;

	/**
	 * Severities loaded by getSeverity, or created on demand by saveActionAlarms when none is
	 * held.
	 */
	Severity critical = null;
	Severity warning = null;
	Severity diagnostic = null;
	Severity timeout = null;

	/**
	 * Group name from the user context, used as the suffix of every action and severity name; for
	 * example, group ops gives email-crit-ops and critical-ops. If the property is missing the
	 * value is null, and string concatenation then yields names ending in -null.
	 */
	private String group = null;

	/**
	 * Level selectors passed to emailAction, smsAction and voiceCallAction. Any other value
	 * matches no case, so the method finds no contact and returns null.
	 */
	private final int CRITICAL = 1;
	private final int WARNING = 2;
	private final int DIAGNOSTIC = 3;
	private final int TIMEOUT = 4;

	/**
	 * Leaves all state unset; init must be called before any method that touches the database.
	 */
	public AlarmActionNotification() {
		super();
	}

	public AlarmActionNotification(UserContext userContext) {
		super();
		init(userContext);
	}

	/**
	 * Assigns userContext, tsdb and group before reading the provider enum. If the read throws,
	 * those fields are already set but providerHash is left as it was. Any exception is printed
	 * and swallowed, so callers get no signal of failure.
	 */
	public void init(UserContext userContext) {
		try {
			this.userContext = userContext;
			tsdb = userContext.getTsdb();
			group = userContext.getProperty("group");
			dbenum = userContext.getTsdb().readDbEnum(
					"Mobile/PagerProvider");
			DbEnum dbenums = dbenum;
			// The iterator is raw, so each element is cast to EnumValue.
			for (Iterator e = dbenums.iterator(); e.hasNext();) {
				EnumValue eval = (EnumValue) e.next();
				providerHash.put(eval.value, eval.description);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order matters. Contact fields can only be filled after the actions are loaded, and
	 * emailProperties and the severities must be in place before saveActionAlarms runs.
	 */
	public void getAlarms() {
		getAlarmActions();
		displayAlarmActions();
		initProperties();
		getSeverity();
	}

	/**
	 * The host falls back to a fixed default when the system property is absent. The port is
	 * copied only when its system property exists; otherwise no port entry is set.
	 */
	private void initProperties() {
		emailProperties.setProperty("mail.smtp.host",
				System.getProperty("mail.smtp.host", "smtp.mail.example"));
		if (System.getProperty("mail.smtp.port") != null)
			emailProperties.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port"));
		emailProperties.setProperty("mail.smtp.user", "mailuser");
		emailProperties.setProperty("password",
				"<SMTP_PASSWORD>");
		emailProperties.setProperty("mail.smtp.from",
				"alerts@mail.example");
	}

	public TreeMap<String, String> getProviderHash() {
		return providerHash;
	}

	public void setProviderHash(TreeMap<String, String> providerHash) {
		this.providerHash = providerHash;
	}

	public DbEnum getDbenum() {
		return dbenum;
	}

	public void setDbenum(DbEnum dbenum) {
		this.dbenum = dbenum;
	}

	public EnumValue getEnumValue() {
		return enumValue;
	}

	public void setEnumValue(EnumValue enumValue) {
		this.enumValue = enumValue;
	}

	public String getCriEmailAdd() {
		return criEmailAdd;
	}

	public void setCriEmailAdd(String criEmailAdd) {
		this.criEmailAdd = criEmailAdd;
	}

	public String getCriSmsNo() {
		return criSmsNo;
	}

	public void setCriSmsNo(String criSmsNo) {
		this.criSmsNo = criSmsNo;
	}

	public String getCriVoiceCallNo() {
		return criVoiceCallNo;
	}

	public void setCriVoiceCallNo(String criVoiceCallNo) {
		this.criVoiceCallNo = criVoiceCallNo;
	}

	public String getCriSmsProvider() {
		return criSmsProvider;
	}

	public void setCriSmsProvider(String criSmsProvider) {
		this.criSmsProvider = criSmsProvider;
	}

	public String getWarEmailAdd() {
		return warEmailAdd;
	}

	public void setWarEmailAdd(String warEmailAdd) {
		this.warEmailAdd = warEmailAdd;
	}

	public String getWarSmsNo() {
		return warSmsNo;
	}

	public void setWarSmsNo(String warSmsNo) {
		this.warSmsNo = warSmsNo;
	}

	public String getWarVoiceCallNo() {
		return warVoiceCallNo;
	}

	public void setWarVoiceCallNo(String warVoiceCallNo) {
		this.warVoiceCallNo = warVoiceCallNo;
	}

	public String getWarSmsProvider() {
		return warSmsProvider;
	}

	public void setWarSmsProvider(String warSmsProvider) {
		this.warSmsProvider = warSmsProvider;
	}

	public String getDiaEmailAdd() {
		return diaEmailAdd;
	}

	public void setDiaEmailAdd(String diaEmailAdd) {
		this.diaEmailAdd = diaEmailAdd;
	}

	public String getDiaSmsNo() {
		return diaSmsNo;
	}

	public void setDiaSmsNo(String diaSmsNo) {
		this.diaSmsNo = diaSmsNo;
	}

	public String getDiaVoiceCallNo() {
		return diaVoiceCallNo;
	}

	public void setDiaVoiceCallNo(String diaVoiceCallNo) {
		this.diaVoiceCallNo = diaVoiceCallNo;
	}

	public String getDiaSmsProvider() {
		return diaSmsProvider;
	}

	public void setDiaSmsProvider(String diaSmsProvider) {
		this.diaSmsProvider = diaSmsProvider;
	}

	/**
	 * Builds the email action for one level. With a non-empty address it reuses the loaded action
	 * or creates one, then overwrites name, type, description and properties, including the SMTP
	 * settings and the to address. With a null or empty address it deletes any loaded action from
	 * the database at once and returns null. Nothing is written here; saveActionAlarms writes the
	 * returned action.
	 */
	public AlarmAction emailAction(int ACTION_VAL) throws DbIoException {
		AlarmAction currentAction = null;
		String currentEmailAdd = null;
		String name = null;

		switch (ACTION_VAL) {
		case CRITICAL:
			currentEmailAdd = getCriEmailAdd();
			currentAction = criEmailAlarmAction;
			name = "email-crit-" + group;
			break;
		case WARNING:
			currentEmailAdd = getWarEmailAdd();
			currentAction = warEmailAlarmAction;
			name = "email-warn-" + group;
			break;
		case DIAGNOSTIC:
			currentEmailAdd = getDiaEmailAdd();
			name = "email-diag-" + group;
			currentAction = diaEmailAlarmAction;
			break;
		case TIMEOUT:
			currentEmailAdd = getToEmailAdd();
			name = "email-timeout-" + group;
			currentAction = toEmailAlarmAction;
			break;
		}

		if (currentEmailAdd != null && currentEmailAdd.length() > 0) {
			if (currentAction == null) {
				currentAction = new AlarmAction();
			}
			currentAction.setActionName(name);
			currentAction.setActionType("email");
			currentAction.setEnabled(true);
			currentAction.setCurrentDataOnly(true);
			currentAction.setDescription("Email Action For "
					+ userContext.getProperty("group"));
			// Copies the SMTP settings into the action's properties; emailProperties is empty
			// unless initProperties ran through getAlarms.
			PropertiesUtil.copyProps(currentAction.getProps(), emailProperties);
			currentAction.setProperty("to", currentEmailAdd);
			// TZ is copied from the user context on every save, so a changed time zone reaches all
			// actions on the next save.
			currentAction.setProperty("TZ",
					userContext.getProperty("TZ"));
		} else {
			// No address: drop the stored action, nothing to save
			if (currentAction != null)
				tsdb.deleteAlarmAction(currentAction.getActionId());
			currentAction = null;
		}
		return currentAction;
	}

	/**
	 * Builds the SMS action for one level, following the same pattern as emailAction. The number
	 * is trimmed first, so a number of only spaces counts as empty and deletes the stored action.
	 * The provider is stored as given, and the action also names the fixed email action
	 * global-email in its properties.
	 */
	public AlarmAction smsAction(int ACTION_VAL) throws DbIoException {
		AlarmAction currentAction = null;
		String currentSMSNo = null;
		String currentSMSGateway = null;
		String name = null;

		switch (ACTION_VAL) {
		case CRITICAL:
			currentSMSNo = getCriSmsNo().trim();
			currentSMSGateway = getCriSmsProvider() ;
			name = "sms-crit-" + group;
			currentAction = criSmsAlarmAction;
			break;
		case WARNING:
			currentSMSNo = getWarSmsNo().trim();
			currentSMSGateway = getWarSmsProvider();
			currentAction = warSmsAlarmAction;
			name = "sms-warn-" + group;
			break;
		case DIAGNOSTIC:
			currentSMSNo = getDiaSmsNo().trim();
			currentSMSGateway = getDiaSmsProvider();
			currentAction = diaSmsAlarmAction;
			name = "sms-diag-" + group;
			break;
		case TIMEOUT:
			currentSMSNo = getToSmsNo().trim();
			currentSMSGateway = getToSmsProvider();
			currentAction = toSmsAlarmAction;
			name = "sms-timeout-" + group;
			break;
		}

		if (currentSMSNo != null && currentSMSNo.length() > 0) {
			if (currentAction == null) {
				currentAction = new AlarmAction();
			}
			currentAction.setActionName(name);
			currentAction.setActionType("sms");
			currentAction.setEnabled(true);
			currentAction.setCurrentDataOnly(true);
			currentAction.setDescription("SMS Action For "
					+ userContext.getProperty("group"));
			currentAction.setProperty("Mobile/Pager-Number", currentSMSNo);
			currentAction.setProperty(
					"TZ",
					userContext.getProperty("TZ"));
			currentAction.setProperty("EmailAction",
					"global-email");
			currentAction.setProperty("Provider", currentSMSGateway);
		} else {
			// No number: drop the stored action, nothing to save
			if (currentAction != null)
				tsdb.deleteAlarmAction(currentAction.getActionId());
			currentAction = null;
		}
		return currentAction;
	}

	/**
	 * Builds the voice-call action for one level, following the same pattern. The trimmed number
	 * is stored as Contact-Number, and an empty number deletes the loaded action and returns null.
	 */
	public AlarmAction voiceCallAction(int ACTION_VAL) throws DbIoException {
		AlarmAction currentAction = null;
		String currentVoiceNo = null;
		String name = null;

		switch (ACTION_VAL) {
		case CRITICAL:
			currentVoiceNo = getCriVoiceCallNo().trim();
			currentAction = criVoiceAlarmAction;
			name = "voice-crit-" + group;
			break;
		case WARNING:
			currentVoiceNo = getWarVoiceCallNo().trim();
			currentAction = warVoiceAlarmAction;
			name = "voice-warn-" + group;
			break;
		case DIAGNOSTIC:
			currentVoiceNo = getDiaVoiceCallNo().trim();
			currentAction = diaVoiceAlarmAction;
			name = "voice-diag-" + group;
			break;
		case TIMEOUT:
			currentVoiceNo = getToVoiceCallNo().trim();
			currentAction = toVoiceAlarmAction;
			name = "voice-timeout-" + group;
			break;
		}

		if (currentVoiceNo != null && currentVoiceNo.length() > 0) {
			if (currentAction == null) {
				currentAction = new AlarmAction();
			}
			currentAction.setActionName(name);
			currentAction.setActionType("voice");
			currentAction.setEnabled(true);
			currentAction.setCurrentDataOnly(true);
			currentAction.setDescription("Voice Call Action For "
					+ userContext.getProperty("group"));
			currentAction.setProperty("Contact-Number",
					currentVoiceNo);
			currentAction.setProperty(
					"TZ",
					userContext.getProperty("TZ"));
		} else {
			// No number: drop the stored action, nothing to save
			if (currentAction != null)
				tsdb.deleteAlarmAction(currentAction.getActionId());
			currentAction = null;
		}
		return currentAction;
	}

	/**
	 * Rebuilds up to twelve actions from the contact fields and writes them together with the four
	 * severities; it does nothing if init never set tsdb. A DbIoException is logged and stops the
	 * run where it occurred: actions written so far stay written, later ones and the severities
	 * are not written, and the cached state is not cleared.
	 */
	public void saveActionAlarms() {
		try {
			if (tsdb != null) {
				// A severity that getSeverity did not supply is created with its level-group name,
				// for example critical-ops.
				if (critical == null)
					critical = new Severity(
							"critical-"
									+ group, "Critical Severity for " + group);
				if (warning == null)
					warning = new Severity(
							"warning-" + group,
							"Warning Severity for " + group);
				if (diagnostic == null)
					diagnostic = new Severity(
							"diagnostic-"
									+ group, "Diagnostic Severity for " + group);

				if (timeout == null)
					timeout = new Severity(
							"timeout-"
									+ group, "Timeout Severity for " + group);

				// Each severity's list is emptied and then refilled from the current fields, so a
				// channel whose contact was cleared drops out of its severity.
				critical.getAlarmActionList().clear();
				warning.getAlarmActionList().clear();
				diagnostic.getAlarmActionList().clear();
				timeout.getAlarmActionList().clear();

				AlarmAction alact = null;

				// For each channel and level, a non-null action is attached to its severity and
				// written. A null result means either no contact was set or the builder has just
				// deleted the stored action.
				alact = emailAction(CRITICAL);
				if (alact != null) {
					critical.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = emailAction(WARNING);
				if (alact != null) {
					warning.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = emailAction(DIAGNOSTIC);
				if (alact != null) {
					diagnostic.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = emailAction(TIMEOUT);
				if (alact != null) {
					timeout.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}

				//save the sms actions and add it to the respective severities.
				alact = smsAction(CRITICAL);
				if (alact != null) {
					critical.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = smsAction(WARNING);
				if (alact != null) {
					warning.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = smsAction(DIAGNOSTIC);
				if (alact != null) {
					diagnostic.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = smsAction(TIMEOUT);
				if (alact != null) {
					timeout.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}

				//save the voice call actions and add it to the respective severities.
				alact = voiceCallAction(CRITICAL);
				if (alact != null) {
					critical.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = voiceCallAction(WARNING);
				if (alact != null) {
					warning.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = voiceCallAction(DIAGNOSTIC);
				if (alact != null) {
					diagnostic.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}
				alact = voiceCallAction(TIMEOUT);
				if (alact != null) {
					timeout.addAlarmAction(alact);
					tsdb.writeAlarmAction(alact);
				}

				// Severities are written last, after all of their actions have been written.
				tsdb.writeSeverity(critical);
				tsdb.writeSeverity(warning);
				tsdb.writeSeverity(diagnostic);
				tsdb.writeSeverity(timeout);

				// Resets the fields and caches after a successful save. getAlarms must run again
				// before the data is shown or saved anew; otherwise the next save starts from new
				// action and severity objects.
				clear();
			}
		} catch (DbIoException ex) {
			Logger.instance().failure(
					" Can not write Alarm Action to the Database "
							+ ex.getMessage());
		}
	}

	/**
	 * Looks up each of the twelve actions by its channel-level-group name. A DbIoException is
	 * logged and skips the remaining lookups; fields assigned before the failure hold the new
	 * values and the rest keep their old ones.
	 */
	public void getAlarmActions() {
		try {
			criEmailAlarmAction = tsdb.getAlarmActionByName("email-crit-"
					+ group);
			warEmailAlarmAction = tsdb.getAlarmActionByName("email-warn-"
					+ group);
			diaEmailAlarmAction = tsdb.getAlarmActionByName("email-diag-"
					+ group);
			toEmailAlarmAction = tsdb.getAlarmActionByName("email-timeout-"
					+ group);
			criSmsAlarmAction = tsdb.getAlarmActionByName("sms-crit-"
					+ group);
			warSmsAlarmAction = tsdb.getAlarmActionByName("sms-warn-"
					+ group);
			diaSmsAlarmAction = tsdb.getAlarmActionByName("sms-diag-"
					+ group);
			toSmsAlarmAction = tsdb.getAlarmActionByName("sms-timeout-"
					+ group);
			criVoiceAlarmAction = tsdb
					.getAlarmActionByName("voice-crit-"
							+ group);
			warVoiceAlarmAction = tsdb
					.getAlarmActionByName("voice-warn-"
							+ group);
			diaVoiceAlarmAction = tsdb
					.getAlarmActionByName("voice-diag-"
							+ group);
			toVoiceAlarmAction = tsdb
					.getAlarmActionByName("voice-timeout-"
							+ group);
		} catch (DbIoException ex) {
			Logger.instance().failure(
					" Can not read Alarm Action . " + ex.getMessage());
		}
	}

	/**
	 * Copies the contact properties of each loaded action into the matching fields: to for email,
	 * Mobile/Pager-Number and Provider for SMS, and Contact-Number for voice. A field whose action
	 * is null keeps its current value.
	 */
	public void displayAlarmActions() {
		if (criEmailAlarmAction != null)
			setCriEmailAdd(criEmailAlarmAction.getProperty("to"));

		if (warEmailAlarmAction != null)
			setWarEmailAdd(warEmailAlarmAction.getProperty("to"));

		if (diaEmailAlarmAction != null)
			setDiaEmailAdd(diaEmailAlarmAction.getProperty("to"));

		if (toEmailAlarmAction != null)
			setToEmailAdd(toEmailAlarmAction.getProperty("to"));

		if (criSmsAlarmAction != null) {
			setCriSmsNo(criSmsAlarmAction.getProperty("Mobile/Pager-Number"));
			setCriSmsProvider(criSmsAlarmAction.getProperty("Provider"));
		}
		if (warSmsAlarmAction != null) {
			setWarSmsNo(warSmsAlarmAction.getProperty("Mobile/Pager-Number"));
			setWarSmsProvider(warSmsAlarmAction.getProperty("Provider"));
		}
		if (diaSmsAlarmAction != null) {
			setDiaSmsNo(diaSmsAlarmAction.getProperty("Mobile/Pager-Number"));
			setDiaSmsProvider(diaSmsAlarmAction.getProperty("Provider"));
		}

		if (toSmsAlarmAction != null) {
			setToSmsNo(toSmsAlarmAction.getProperty("Mobile/Pager-Number"));
			setToSmsProvider(toSmsAlarmAction.getProperty("Provider"));
		}

		if (criVoiceAlarmAction != null) {
			setCriVoiceCallNo(criVoiceAlarmAction
					.getProperty("Contact-Number"));
		}
		if (warVoiceAlarmAction != null) {
			setWarVoiceCallNo(warVoiceAlarmAction
					.getProperty("Contact-Number"));
		}
		if (diaVoiceAlarmAction != null) {
			setDiaVoiceCallNo(diaVoiceAlarmAction
					.getProperty("Contact-Number"));
		}

		if (toVoiceAlarmAction != null) {
			setToVoiceCallNo(toVoiceAlarmAction
					.getProperty("Contact-Number"));
		}

	}

	/**
	 * Loads the four severities by level-group name. On a DbIoException the remaining ones are not
	 * read, and saveActionAlarms later creates any that are still null.
	 */
	private void getSeverity() {
		try {
			critical = tsdb.getSeverityByName("critical-"
					+ group);
			warning = tsdb.getSeverityByName("warning-"
					+ group);
			diagnostic = tsdb.getSeverityByName("diagnostic-"
					+ group);
			timeout = tsdb.getSeverityByName("timeout-"
					+ group);
		} catch (DbIoException ex) {
			Logger.instance().failure(
					" Can not read Sevrity . " + ex.getMessage());
		}
	}

	/**
	 * Resets all contact fields and the cached actions and severities.
	 */
	private void clear() {
		// Fields are reset to empty strings rather than null, so the trim() calls in smsAction and
		// voiceCallAction still have a value after a reset.
		criEmailAdd = "";
		criSmsNo = "";
		criVoiceCallNo = "";
		criSmsProvider = "";
		warEmailAdd = "";
		warSmsNo = "";
		warVoiceCallNo = "";
		warSmsProvider = "";
		diaEmailAdd = "";
		diaSmsNo = "";
		diaVoiceCallNo = "";
		diaSmsProvider = "";
		toEmailAdd = "";
		toSmsNo = "";
		toVoiceCallNo = "";
		toSmsProvider = "";
		criEmailAlarmAction = null;
		criSmsAlarmAction = null;
		criVoiceAlarmAction = null;
		warEmailAlarmAction = null;
		warSmsAlarmAction = null;
		warVoiceAlarmAction = null;
		diaEmailAlarmAction = null;
		diaSmsAlarmAction = null;
		diaVoiceAlarmAction = null;
		toEmailAlarmAction = null;
		toSmsAlarmAction = null;
		toVoiceAlarmAction = null;
		critical = null;
		warning = null;
		diagnostic = null;
		timeout = null;
	}

	/**
	 * Deletes every loaded action from the database, then resets all state. Severities are only
	 * dropped from memory; no delete is issued for them.
	 */
	public void clearAll() {
		deleteActions(criEmailAlarmAction);
		deleteActions(criSmsAlarmAction);
		deleteActions(criVoiceAlarmAction);
		deleteActions(warEmailAlarmAction);
		deleteActions(warSmsAlarmAction);
		deleteActions(warVoiceAlarmAction);
		deleteActions(diaEmailAlarmAction);
		deleteActions(diaSmsAlarmAction);
		deleteActions(diaVoiceAlarmAction);
		deleteActions(toEmailAlarmAction);
		deleteActions(toSmsAlarmAction);
		deleteActions(toVoiceAlarmAction);
		clear();
	}

	/**
	 * Each failure is logged on its own, so one failed delete does not stop clearAll from trying
	 * the others.
	 */
	private void deleteActions(AlarmAction alarmAction) {
		if (alarmAction != null)
			try {
				tsdb.deleteAlarmAction(alarmAction.getActionId());
			} catch (DbIoException ex) {
				Logger.instance().failure(
						" Can not delete action. " + ex.getMessage());
			}
	}

	public String getToEmailAdd() {
		return toEmailAdd;
	}

	public void setToEmailAdd(String toEmailAdd) {
		this.toEmailAdd = toEmailAdd;
	}

	public String getToSmsNo() {
		return toSmsNo;
	}

	public void setToSmsNo(String toSmsNo) {
		this.toSmsNo = toSmsNo;
	}

	public String getToVoiceCallNo() {
		return toVoiceCallNo;
	}

	public void setToVoiceCallNo(String toVoiceCallNo) {
		this.toVoiceCallNo = toVoiceCallNo;
	}

	public String getToSmsProvider() {
		return toSmsProvider;
	}

	public void setToSmsProvider(String toSmsProvider) {
		this.toSmsProvider = toSmsProvider;
	}
}
