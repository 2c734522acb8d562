/*
 * Holds the public position, zoom and size shared by sprites; zoom starts at 1.
 */
package com.ralvavan.playerscreen.screenview.sprites;

/**
 * Base of the player's sprites: a position, a zoom and a size; each sprite draws itself.
 */
public class AFSpriteRenderable
{
	public float x;
	public float y;
	public float zoom = 1.0f;
	public int width;
	public int height;
}
