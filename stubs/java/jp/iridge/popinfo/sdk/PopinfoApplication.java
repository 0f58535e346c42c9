// Stand-in for the popinfo SDK's Application base class (see Popinfo.java).
package jp.iridge.popinfo.sdk;

import android.app.Application;

public class PopinfoApplication extends Application {
}
