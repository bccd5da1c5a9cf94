// Stand-in for the JD ads privacy controller the app implements (scrambled SDK name kept).
package u8;

public interface a_2 {

    boolean isCanUseLocation();

    l7.b_2 getJadLocation();

    boolean isCanUsePhoneState();

    String getDevImei();

    String getOaid();
}
