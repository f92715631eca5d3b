package com.playhaven.src.publishersdk.content;

/** Stand-in for the PlayHaven SDK (ad service): the content unit of a placement. */
public class PHContent
{
}
