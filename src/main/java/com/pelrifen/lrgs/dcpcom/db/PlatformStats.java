package com.pelrifen.lrgs.dcpcom.db;

import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.io.Serializable;
import java.util.Date;

/**
 * Maintains lastContact & lastDataCollection stats for one platform.
 *
 * @see PlatformRef
 */
public class PlatformStats extends ActionSupport implements Preparable, Serializable {

  private PlatformRef platformRef;

  /**
   * Last contact from this platform, or null if none since first seen by system
   */
  private Date lastContact = null;

  /**
   * Last data collection from this platform, or null if none since first seen
   * by system.
   */
  private Date lastDataCollection = null;

  /**
   * List of up to 8 most recent failure codes
   */
  private char[] lastFailureCodes = new char[8];

  /**
   * Constructor requires a platformRef
   * @param platformRef
   */
  public PlatformStats(PlatformRef platformRef) {
    this.platformRef = platformRef;

    // A new char array already holds Character.MIN_VALUE in every slot, so the no-arg constructor
    // also starts with an empty list. MIN_VALUE marks an empty slot. Codes are packed from index
    // 0, and the first empty slot ends the list, so MIN_VALUE itself can never be stored as a
    // code.
    for (int i = 0; i < lastFailureCodes.length; i++) {
      lastFailureCodes[i] = Character.MIN_VALUE;
    }
  }

  /**
   * Dummy constructor
   */
  public PlatformStats() {
  }

  /**
   * @return the lastContact
   */
  public Date getLastContact() {
    return lastContact;
  }

  /**
   * @param lastContact the lastContact to set
   */
  public void setLastContact(Date lastContact) {
    this.lastContact = lastContact;
  }

  /**
   * @return the lastDataCollection
   */
  public Date getLastDataCollection() {
    return lastDataCollection;
  }

  /**
   * @param lastDataCollection the lastDataCollection to set
   */
  public void setLastDataCollection(Date lastDataCollection) {
    this.lastDataCollection = lastDataCollection;
  }

  /**
   * Add a failure code to the list. Will not duplicate.
   * @param ch the code to add.
   */
  public void addCode(char ch) {
    int idx = 0;
    // The scan stops at the first empty slot or returns on a duplicate. If all 8 slots are taken,
    // the new code is dropped and nothing is replaced.
    while (idx < lastFailureCodes.length
      && lastFailureCodes[idx] != Character.MIN_VALUE) {
      if (lastFailureCodes[idx] == ch) {
        return;
      }
      idx++;
    }
    // At this point idx is the next avail slot.
    if (idx < lastFailureCodes.length) {
      lastFailureCodes[idx] = ch;
    }
  }

  /**
   * Create a string representation of the Failure Codes.
   * @return String representing the Failure Codes.
   */
  public String failureCodes() {
    int idx = 0;
    while (idx < lastFailureCodes.length
      && lastFailureCodes[idx] != Character.MIN_VALUE) {
      idx++;
    }
    // An empty list is shown as "-" rather than an empty string.
    if (idx == 0) {
      return "-";
    } else {
      return new String(lastFailureCodes, 0, idx);
    }
  }

  /**
   * Checks for failure code within the list of failure codes.
   *
   * @param ch the code to search for.
   * @return True if the code is found along with all the failure codes.
   */
  public boolean hasFailureCode(char ch) {
    int idx = 0;
    while (idx < lastFailureCodes.length
      && lastFailureCodes[idx] != Character.MIN_VALUE) {
      if (lastFailureCodes[idx] == ch) {
        return true;
      }
      idx++;
    }
    return false;
  }

  /**
   * Remove a failure code from failure codes list.
   * @param ch the code to remove.
   */
  public void rmFailureCode(char ch) {
    int idx = 0;
    while (idx < lastFailureCodes.length
          && lastFailureCodes[idx] != Character.MIN_VALUE) {
      if (lastFailureCodes[idx] == ch) {
        // Shifts every later code left by one so no gap is left, then clears the last slot. Only
        // the first match is removed.
        while (idx < lastFailureCodes.length - 1) {
          lastFailureCodes[idx] = lastFailureCodes[idx + 1];
          idx++;
        }
        lastFailureCodes[lastFailureCodes.length - 1] = Character.MIN_VALUE;
        return;
      }
      idx++;
    }
  }

  /**
   * @return the platformRef
   */
  public PlatformRef getPlatformRef() {
    return platformRef;
  }

  /**
   * @return the platformRef Id
   */
  public int getPlatformRefId() {
    // Throws NullPointerException if built with the no-arg constructor, because platformRef is
    // then null.
    return platformRef.getPlatformRefId();
  }

  /**
   * Called after the constructor to prepare data; nothing to prepare here.
   * @throws Exception
   */
  public void prepare() throws Exception {
  }


}
