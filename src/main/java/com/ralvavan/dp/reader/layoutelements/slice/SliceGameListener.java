/*
 * Callbacks from a slice game view: ready and started carry the image index, and ended carries how
 * the game finished.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

/**
 * Told by a slice game view how its game goes.
 */
public interface SliceGameListener
{
    /**
     * How a move or the clock ended the game.
     */
    enum GameEnding
    {
        WIN,
        TIMEOUT,
        CONTINUE
    }

    void onSliceGameStarted(int imageIndex);

    void onSliceGameEnded(GameEnding ending);

    void onGameReady(int imageIndex);
}
