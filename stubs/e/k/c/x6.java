// Stand-in for the push SDK's action type (not served here): the one action that l1 sends.
package e.k.c;

public enum x6 {
    Notification
}
