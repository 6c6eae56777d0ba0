package lamp.util;

/**
 * The TimerListener interface is used by the {@link Timer} class to
 * provide updated information via a callback.
 */
public interface TimerListener
{
  /**
   * Callback for updating the observer if the timer state has changed.
   * @param theTimer - the timer object that sent the callback
   */
  abstract public void update(Timer theTimer);
}
