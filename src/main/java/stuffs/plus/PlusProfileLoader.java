/*
 * Starts a background profile fetch for the given access token by delegating to a new
 * PlusProfileFetcher.
 */
package stuffs.plus;

public class PlusProfileLoader 
{


	public void startLoad(String accessToken) 
	{
		runFetch(accessToken);
	}

	public void runFetch(String accessToken) 
	{

		new PlusProfileFetcher().startFetch(accessToken);
	}

}
