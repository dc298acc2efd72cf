package com.dornebex.media.videoplayer.internal;

/**
 * The metadata of the media a MediaPlayer plays, as {@link MediaPlayerInternals#getMetadata}
 * returns it. The player has no way to fill it in (the platform's own getMetadata is hidden), so
 * that method returns null and callers treat every capability as available.
 */
public class Metadata {
}
