package v2.com.playhaven.requests.content;

/** Stand-in for the PlayHaven SDK (ad service): the states a content request moves through. */
public class PHContentRequest
{
	public enum PHRequestState { Initialized, Preloading, Preloaded, DisplayingContent, Done }
}
