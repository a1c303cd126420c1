package live2d.framework;

import java.io.Serializable;

/**
 * One Live2D motion, as the game sends it in setActionListData. An unlock_way of -1 means
 * unlocked, 1 locked; unlock_price holds '|'-separated fields.
 */
public class MotionBean implements Serializable {

    private int id;
    private String name;
    private int unlock_way;
    private String unlock_price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUnlock_way() {
        return unlock_way;
    }

    public void setUnlock_way(int unlock_way) {
        this.unlock_way = unlock_way;
    }

    public String getUnlock_price() {
        return unlock_price;
    }
}
