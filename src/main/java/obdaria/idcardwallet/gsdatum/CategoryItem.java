/*
 * Pairs a category name with three ints. CardAdapter shows the name and number and treats color as
 * a color resource id.
 */
package obdaria.idcardwallet.gsdatum;

public class CategoryItem {

    String name;
    int number,color,total;

    public  CategoryItem() {
    }

    /**
     * The parameters come as name, total, color, number, which is not field order, so callers must
     * pass total second and number last.
     */
    public CategoryItem(String name, int total, int color, int number) {
        this.name = name;
        this.number = number;
        this.total = total;
        this.color = color;
    }

    public int getNumber() {
        return number;
    }

    public void setName(String name) {this.name = name;}

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }
}
