/*
 * Carries one stored card: its row id, its name, and its front and back images as raw byte arrays,
 * which DatabaseHelper fills from the matching columns.
 */
package obdaria.idcardwallet.gsdatum;

public class CardRecord {

    int id;
    String name;
    byte[] front,back;

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFront(byte[] front) {
        this.front = front;
    }

    public void setBack(byte[] back) {
        this.back = back;
    }

    public byte[] getFront() {
        return front;
    }

    public byte[] getBack() {
        return back;
    }

    public int getId() {
        return id;
    }

}
