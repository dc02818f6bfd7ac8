/*
 * Routes the AnalyticsSink callbacks to two services: exceptions go to Crashlytics and named
 * events go to Firebase Analytics. trackEvent passes its alternating name/value arguments through
 * buildParams, converts the resulting map with ErrorReporter.toBundle, and logs it through the
 * FirebaseAnalytics instance for the stored context. The static logEvent does not touch any
 * EventLogger directly; it forwards through ErrorReporter.getInstance(). The only instance state
 * is the context given to the constructor, so trackEvent depends on that object having been built
 * first.
 */
package io.belnetia.analytics;

import android.app.Activity;
import android.content.Context;

import com.StringDecoder;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tracking.AnalyticsSink;
import com.core.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

public class EventLogger implements AnalyticsSink {

    /**
     * These constants are computed by StringDecoder.decode when the class is first initialized, so
     * any exception thrown there appears as a class initialization failure on first use of
     * EventLogger, not at the point where a constant is read.
     */
    public static final String encodedString01 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString02 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString03 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString04 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString05 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString06 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString07 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString08 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString09 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString10 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString11 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString12 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString13 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString14 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString15 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString16 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString17 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString18 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString19 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString20 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString21 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString22 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString23 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString24 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString25 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString26 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString27 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString28 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString29 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString30 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString31 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString32 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString33 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString34 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString35 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString36 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString37 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString38 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString39 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString40 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString41 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString42 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString43 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString44 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString45 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString46 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString47 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString48 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString49 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString50 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString51 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString52 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString53 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString54 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString55 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString56 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString57 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString58 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString59 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString60 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString61 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString62 = StringDecoder.decode(new byte[] {},"");
    public static final String encodedString63 = StringDecoder.decode(new byte[] {},"");

    /**
     * Assigned only by the constructor and read only by trackEvent to look up the
     * FirebaseAnalytics instance; the static methods cannot reach it.
     */
    private Context context;

    @Override
    public void recordExceptionWithMessage( Throwable t, String message )
    {
        // The message is logged before the exception so that it is already in the Crashlytics log
        // when the exception is recorded.
        Crashlytics.log( message );
        Crashlytics.logException( t );
    }

    @Override
    public void recordException( Throwable t )
    {
        Crashlytics.logException( t );
    }

    @Override
    public void trackEvent( String eventName, String... eventParam )
    {
        // buildParams returns null when no parameters are passed. It throws
        // IllegalArgumentException on an odd count before anything is sent to Firebase.
        Map<String,String> params = buildParams( eventParam );
        // With no parameters the event is logged with a null bundle. For example,
        // trackEvent("open") logs "open" alone, while trackEvent("open", "src", "menu") logs
        // "open" with the bundle built from {src=menu}.
        if ( params != null )
            FirebaseAnalytics.getInstance( context ).logEvent( eventName, ErrorReporter.toBundle( params ) );
        else
            FirebaseAnalytics.getInstance( context ).logEvent( eventName, null );
    }

    /**
     * The context is stored without a null check. A bad value only shows up later, when trackEvent
     * passes it to FirebaseAnalytics.getInstance.
     */
    public EventLogger( Context context )
    {
        this.context = context;
    }
    public static void initialize( Context context )
    {}

    // Forwards the event to the shared reporter instance.
    public static void logEvent( String eventName, String... eventParam )
    {
        // Events sent this way reach whatever instance ErrorReporter holds, not an EventLogger
        // built by the caller.
        ErrorReporter.getInstance().trackEvent( eventName, eventParam );
    }

    public static void setUserId( String userId )
    {
    }

    public static void logScreen( String screenName )
    {
    }

    public static void release( Context context )
    {
    }

    public static void onResume( Activity activity )
    {
    }

    public static void onPause( Activity activity )
    {
    }

    // Pairs up name/value arguments; values are capped at 240 characters.
    private static Map<String,String> buildParams( String[] eventParam )
    {
        // The map stays null when the array is null or empty, and callers branch on that null
        // instead of receiving an empty map.
        Map<String,String> params = null;
        if ( eventParam != null && eventParam.length > 0 )
        {
            // An odd length means the last name has no value. For example, ("a", "1", "b") has
            // length 3, so 3 % 2 == 1 and the call throws before any map is built.
            if ( eventParam.length % 2 == 1 )
                throw new IllegalArgumentException( StringDecoder.decode(new byte[] {},"") );
            params = new HashMap<>();
            for ( int i = 0; i < eventParam.length; i += 2 )
            {
                // Reading i + 1 stays in bounds because the length was just checked to be even.
                String param = eventParam[i + 1];
                // A null value is stored as an empty string, so every key in the map has a
                // non-null value.
                if ( param == null )
                    param = "";
                // Longer values keep only their first 240 characters. For example, a 300-character
                // value becomes substring(0, 240), indices 0 through 239.
                if ( param.length() > 240 )
                    param = param.substring( 0, 240 );
                // If a name appears twice, the later pair replaces the earlier one, because
                // HashMap.put overwrites. ("k", "1", "k", "2") yields {k=2}.
                params.put( eventParam[i], param );
            }
        }
        // The result is null for no input, or otherwise a map with at most eventParam.length / 2
        // entries.
        return params;
    }

}
