// Stand-in for the platform's hidden ITelephony interface, for compiling only: the three members
// IncomingCallActivity calls. At run time the platform's own class is loaded instead.
package com.android.internal.telephony;

public interface ITelephony {

	boolean endCall();

	void silenceRinger();

	void answerRingingCall();
}
