package com.velrotra.rustbattle.desktop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the web server that DialogCheckIn reads the time from (the Date header of its
 * answer). Listens on 127.0.0.1 at a free port and answers every request with HTTP 200 and a Date
 * header holding date. A plain ServerSocket, because the JDK's com.sun.net.httpserver overwrites
 * the Date header of every answer with the current time.
 */
public class TimeServer {
	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter
			.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

	/**
	 * The date reported; null reports the current time.
	 */
	public volatile Date date;

	private ServerSocket socket;

	public void start() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "TimeServer");
		thread.setDaemon(true);
		thread.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
				// Reads the request line and headers up to the blank line.
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				}
				Date reported = date != null ? date : new Date();
				String answer = "HTTP/1.1 200 OK\r\nDate: " + HTTP_DATE.format(reported.toInstant())
						+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
				client.getOutputStream().write(answer.getBytes(StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				// stop() closed the socket, or the client went away.
			}
		}
	}
}
