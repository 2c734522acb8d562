package com.ralvavan.debug;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Random;

@SuppressFBWarnings("MS_SHOULD_BE_FINAL")
public class DebugUtils {
	private static final Random _randomNumber = new Random();

	/**
	 * Enables streaming emulation
	 */
	public static boolean STREAMING_EMULATE_ENABLE;
	
	/**
	 * Streaming emulation delay
	 */
	public static int STREAMING_EMULATE_DELAY;
	
	/**
	 * Probability that isStreamingRandom() returns true, used to emulate streaming errors.
	 */
	public static float STREAMING_ERROR_EMU_RATE;
	
	/**
	 * Streaming error timeout
	 */
	public static int STREAMING_ERROR_TIMEOUT;

	/**
	 * nextFloat is in [0, 1), so this is true with probability about STREAMING_ERROR_EMU_RATE;
	 * e.g. 0.2 gives true when the draw exceeds 0.8. At 0 it is never true, and from 1 upward it
	 * is almost always true.
	 */
	public static boolean isStreamingRandom() {
		return (_randomNumber.nextFloat() > 1.0f - STREAMING_ERROR_EMU_RATE);
	}
}
