/*
 * Opens a socket to the device on port 3333, stores it in CameraClient and relays what the device
 * sends to CameraClient's handler as what=1 messages. Relaying stops when listening is switched
 * off or a reply cannot be parsed. Text containing the exact word AutoTest is converted by
 * buildParamString; other text goes through parseResponse, and its status is sent. Afterwards both
 * directions are shut down and the socket is closed; a connect failure instead reports to the
 * handler and ends the task.
 */
package com.tortetec.nvtkit;

import android.os.Message;
import android.util.Log;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class HeartbeatSocketTask implements Runnable {
	@Override
	public void run() {
		byte[] bis = new byte[1024];
		try {
			CameraClient.setHbSocket(new Socket(Util.getDeciceIP(), 3333));
		} catch (IOException e) {
			if (CameraClient.getHandler() != null) {
				Message m = CameraClient.getHandler().obtainMessage(1,
						"qwer HB init fail");
				CameraClient.getHandler().sendMessage(m);
			}
			e.printStackTrace();
			return;
		}

		try {
			CameraClient.getHbSocket().setSendBufferSize(20);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		
		try {
			InputStream is = CameraClient.getHbSocket().getInputStream();
			// Checks available() instead of blocking in read, so the loop sees isListening turn
			// false. Each read takes at most 1024 bytes, so longer data arrives over several
			// passes.
			while (CameraClient.isListening()) {
				
				if (is.available() > 0) {
					int byteRead = is.read(bis);
					String cmd = new String(bis, 0, byteRead);
					Log.e("asdf", cmd);
					// Without a handler the text is read and dropped, and the loop goes on.
					if (CameraClient.getHandler() != null) {
						if (Util.isContainExactWord(cmd, "AutoTest")) {
							String s = CameraClient.buildParamString(cmd);
							Message m = CameraClient.getHandler().obtainMessage(
									1, s);
							CameraClient.getHandler().sendMessage(m);
						} else {
							ParseResult pr = CameraClient.parseResponse(cmd);
							if (pr != null && pr.getStatus() != null) {
								Message m = CameraClient.getHandler().obtainMessage(1,
										pr.getStatus());
								CameraClient.getHandler().sendMessage(m);

							} else
								break;
						}
					}

				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			InputStream in = CameraClient.getHbSocket().getInputStream();
			OutputStream output = CameraClient.getHbSocket().getOutputStream();
			CameraClient.getHbSocket().shutdownInput();
			CameraClient.getHbSocket().shutdownOutput();
			in.close();
			output.close();
			CameraClient.getHbSocket().close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("qqq", CameraClient.getHbSocket().isClosed() + " asdf");
	}

}
