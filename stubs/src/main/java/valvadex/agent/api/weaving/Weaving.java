package valvadex.agent.api.weaving;

/** Stand-in for the valvadex agent: marks a plug-in class whose methods are merged into the library class of the same name. */
public @interface Weaving {
}
