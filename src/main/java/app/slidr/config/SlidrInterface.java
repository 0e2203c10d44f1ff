package app.slidr.config;

/**
 * The handle that Slidr.attach returns for a panel.
 */
public interface SlidrInterface {
}
