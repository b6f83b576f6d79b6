package ValdeRo.Fcomic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
