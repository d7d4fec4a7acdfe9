/*
 * A fixed set of three animation kinds; the private constructor allows no other instances, so
 * reference comparison identifies a kind.
 */
package common.Forms;

public class enumAnimation {
    public static final enumAnimation ThumbsUp = new enumAnimation("ThumbsUp");
    public static final enumAnimation Fail = new enumAnimation("Fail");
    public static final enumAnimation EndlessWork = new enumAnimation("EndlessWork");
    
    private String name=null;
    
    private enumAnimation(String name){
        this.name=name;
    }
}
