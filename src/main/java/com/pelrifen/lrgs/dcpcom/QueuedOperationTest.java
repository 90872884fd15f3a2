/*
 * Prints every queued operation type with its description and property hints, then looks up
 * "OpAcceptData" by name and prints its properties.
 */
package com.pelrifen.lrgs.dcpcom;

public class QueuedOperationTest {

	public QueuedOperationTest() {
	}

	public static void main(String[] args) {
		QueuedOperationType[] or = QueuedOperationType.values();
		
		for (QueuedOperationType q : or) {
			System.out.println(q.toString() + " " + q.getDescription());
			
			for (String s : q.getPropList()) {
				System.out.println("Property: " + s);
			}
		}
		
		System.out.println("For OpAcceptData");
		QueuedOperationType t = QueuedOperationType.fromString("OpAcceptData");
		// fromString returns null for names outside the enum, which ends the program after this
		// message.
		if (t == null) {
			System.out.println("No such operation type.");
			return;
		}
		System.out.println(t.getDescription());
		
		String [] s = t.getPropList();
		
		for (String p : s) {
			System.out.println("Property: " + p);
		}
		

	}

}
