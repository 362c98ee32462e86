package com.allemex.P.ui;

/**
 * Message kind constants, visible only inside this package.
 */
public final class ChatMsgType {

	final static int Text = 0;

	final static int Voice = 1;

	final static int Image = 2;

	final static int Video = 3;

}
