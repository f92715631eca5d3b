package com.playhaven.src.publishersdk.content;

/** Stand-in for the PlayHaven SDK (ad service): a reward unlocked in content. */
public class PHReward
{
}
