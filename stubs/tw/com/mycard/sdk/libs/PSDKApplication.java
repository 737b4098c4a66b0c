// Stand-in for the MyCard SDK's Application base class: a game whose Application extends it
// has MyCard available.
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}
