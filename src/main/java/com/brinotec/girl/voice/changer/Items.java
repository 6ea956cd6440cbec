package com.brinotec.girl.voice.changer;

/**
 * An item of the voice list; VoiceActivity declares a list of them and uses no member.
 */
public class Items {
}
