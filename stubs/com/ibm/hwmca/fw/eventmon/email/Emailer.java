// Stand-in for the management console's event-monitor mail library, written from the project's
// one caller (NIEmailerClient): it sends a plain-text mail over plain SMTP to the host and port it
// is given, without authentication, through the Jakarta Mail API.
package com.ibm.hwmca.fw.eventmon.email;

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends mail through one SMTP server.
 */
public class Emailer {

	// Milliseconds to wait for the server to connect and to answer, so a dead server cannot hold
	// the sending thread for ever.
	private static final String TIMEOUT = "60000";

	private final Session session;

	public Emailer(String host, int port) {
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.smtp.auth", "false");
		props.put("mail.smtp.connectiontimeout", TIMEOUT);
		props.put("mail.smtp.timeout", TIMEOUT);
		props.put("mail.smtp.writetimeout", TIMEOUT);
		session = Session.getInstance(props);
	}

	/**
	 * Sends one text mail; throws when an address is malformed or the server refuses or cannot be
	 * reached.
	 */
	public void send(String to, String from, String subject, String text) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from, true));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, true));
		message.setSubject(subject, "UTF-8");
		message.setText(text == null ? "" : text, "UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
	}
}
