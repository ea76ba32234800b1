package valnofen.autoerase.background.eraser;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
