package javax.microedition.media;

/**
 * Stand-in for JSR-135's TimeBase, which MicroEmulator's media subset lacks:
 * the interface as the project's players declare it.
 */
public interface TimeBase {

	long getTime();
}
