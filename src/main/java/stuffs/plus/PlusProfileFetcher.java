/*
 * Fetches a user profile over HTTP with an access token and shows part of the response on
 * MainActivity's valButton. startFetch runs fetchProfile on a new thread, where the connection and
 * reads take place; every view update is posted back with runOnUiThread. Errors in the HTTP
 * exchange are only printed, while a failure while extracting the profile shows its message on the
 * button.
 */
package stuffs.plus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import java.net.HttpURLConnection;

import android.content.DialogInterface;
import android.widget.Button;

import com.advert.app.R;

import start.MainActivity;

/**
 * startFetch runs fetchProfile on a background thread; it also posts the UI-thread runnable below.
 */
public class PlusProfileFetcher {

	private void postToUiThread(final String s)
	{	
		MainActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{	
					class NoOpListener implements DialogInterface.OnClickListener
					{

						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							
							
						}
						
					}
		
				new NoOpListener();
				
				
			}
		});
	}

	final void fetchProfile(final String accessToken){
		try {

			final 	String uri=MainActivity.instance.getString(R.string.plus_profile_url)+"?access_token="+accessToken+"&key=YOUR_API_KEY";
			java.net.URL url = new URL(uri);
			HttpURLConnection con=(HttpURLConnection)url.openConnection();
			int responseCode=con.getResponseCode();
			
			// For a non-200 response, the error stream body becomes the exception message, which
			// the outer handler only prints.
			if(responseCode!=HttpURLConnection.HTTP_OK)
			{
				BufferedReader reader=new BufferedReader(new InputStreamReader(con.getErrorStream()));
				String line=null;
				String errorBody="";
				while((line=reader.readLine())!=null)
				{
					errorBody+=line;
				}
				reader.close();
				throw new Exception(errorBody);
			}
			
			BufferedReader reader=new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line=null;
			String total="";
			// Lines are joined without separators, so the parsing below sees the whole body as one
			// line.
			while((line=reader.readLine())!=null)
			{
				total+=line;
			}
			reader.close();
		System.err.println(total);

			if (total != null && !total.isEmpty())
			{
			try {

				// Takes the text after the first profile-link marker, up to the next quote-comma.
				// A response without the marker throws ArrayIndexOutOfBoundsException, and the
				// handler below shows that exception's message on the button.
				String profile = total.split("plus.google.com/")[1].split("\",")[0];
				MainActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {



						((Button)	MainActivity.instance.findViewById(R.id.valButton)).setText(profile);
						
						
					}
				});
				return;

			}catch (Exception e) {
				final String msg=   e.getMessage();
				    MainActivity.instance.runOnUiThread(new Runnable() {  
				        @Override
				        public void run() {
				        	
				        	
				        	((Button)	MainActivity.instance.findViewById(R.id.valButton)).setText(msg);
				        	
				        
				        	
				            System.out.println("msg");
				        }
				    });
			    
				e.printStackTrace();
				return;
			}
			}

		}
		catch(Exception e){
			System.out.println("Google+ API Fatal Error: "+e.getMessage());
		}

	}

	public void startFetch(final String accessToken) {
		postToUiThread(accessToken);
		new Thread(new Runnable() { public void run() { fetchProfile(accessToken); } }).start();
	}
}
