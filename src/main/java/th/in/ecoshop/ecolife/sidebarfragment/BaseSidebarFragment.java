/*
 * Lets a sidebar fragment handle the host's right action-bar button.
 */
package th.in.ecoshop.ecolife.sidebarfragment;

public interface BaseSidebarFragment {
    void onRightMenuClick() ;
}
