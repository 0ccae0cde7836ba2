package valvadex.lang.step;

import valvadex.agent.data.DataTextAgent;

/** Stand-in for the valvadex agent: a message step, printed with the text of its hash. */
public class MessageStep {
	public int hash;
	public int start_time;
	public String desc;

	public String toString() {
		return "MSG " + start_time + "ms " + DataTextAgent.MESSAGE.get(hash) + " " + desc;
	}
}
