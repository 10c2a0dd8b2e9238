/*
 * Callback that receives a chosen filter as its config string.
 */
package callbacks;

public interface FilterSelectionListener {
    void onFilterSelected(String config);
}
