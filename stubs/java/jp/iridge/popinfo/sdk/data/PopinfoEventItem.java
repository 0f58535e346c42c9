// Stand-in for the popinfo SDK's event item (see ../Popinfo.java).
package jp.iridge.popinfo.sdk.data;

public class PopinfoEventItem {
}
