/*
 * Sends the GCM registration id to the game server through the shared Request channel once
 * GameEngine reports a connection.
 */
package stuffs.gcmutils;

import app.config.AppConstants;
import app.monitor.GameEngine;
import app.serial.Request;
import app.value.StringValue;

public class RegistrationSender {
	/**
	 * Five polls at 20 ms each allow about 100 ms in total for a connection; after that the method
	 * returns without sending.
	 */
	private static int maxAttempts = 5;
	public  static void sendRegistration(String regId){
        try {
            boolean sent = false;
            int attempts = 0;
            while (!sent && attempts < maxAttempts ) {
                if(GameEngine.instance.isConnected())
                {
                    StringValue regVal = new StringValue(regId);
                    if(!"YOUR_GCM_SENDER_ID".equals(null))
                    {
	                    Request request = new Request(AppConstants.GCM_MODULE,AppConstants.REGISTER_KEY_ACTION,regVal);
                        Request.server.send(request);
                    }
                    else
                    {
                        Request request = new Request(AppConstants.DEFAULT_MODULE,AppConstants.REGISTER_KEY_ACTION,regVal);
                        Request.server.send(request);
                    }
                    // Set only after send returns, so an exception from send jumps to the catch
                    // and ends the method instead of retrying.
                    sent = true;
                } else {
                    // wait for the engine before retrying
                    Thread.sleep(20L);
                    attempts++;
                }

            }
            
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }
}
