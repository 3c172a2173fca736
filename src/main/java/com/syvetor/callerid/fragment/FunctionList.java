/*
 * One menu entry: a drawable resource id and its label.
 */
package com.syvetor.callerid.fragment;

class FunctionList {

	int icon;
	String funName;

	FunctionList(int i, String f) {
		icon = i;
		funName = f;
	}

}
