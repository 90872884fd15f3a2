/*
 * Prints a fixed greeting from an instance method that main calls.
 */
package com.pelrifen.lrgs.dcpcom.uni_test;

public class Test {

	public static void main(String[] args) {
	
		new Test().test();
	}
	
	public void test(){
		System.out.println("hello world");
	}
}
