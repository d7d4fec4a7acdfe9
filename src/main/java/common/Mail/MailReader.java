/*
 * Callback contract through which a listener is handed each newly arrived MailMessage.
 */
package common.Mail;

public interface MailReader {
	void onNewMail(MailMessage mail);    
}
