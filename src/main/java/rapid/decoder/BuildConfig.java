package rapid.decoder;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
