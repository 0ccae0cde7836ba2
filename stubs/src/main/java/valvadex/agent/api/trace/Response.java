package valvadex.agent.api.trace;

/** Stand-in for the valvadex agent: the HTTP response as a transaction reads it. */
public interface Response {
	int getStatus();
	String getHeader(String key);
	boolean setNewClientCookie(long wclientid);
	boolean sendRedirect(String url);
	boolean sendMessage(String message);
	boolean sendHtml(String html);
}
