/*
 * Groups two recipe lists, a wall list and a latest list, with an isLatest marker that the
 * constructor sets to "N". Both lists start empty, and their setters append to them rather than
 * replacing them.
 */
package hdt.com.hungryaarrecipes.bean;

import java.util.ArrayList;

public class MyWallBean {
    String isLatest;
    ArrayList<BeanRecipes>arrWall;
    ArrayList<BeanRecipes>arrLatest;

    public MyWallBean() {
        this.isLatest = "N";
        this.arrWall = new ArrayList<>();
        this.arrLatest= new ArrayList<>();

    }

    public String getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(String isLatest) {
        this.isLatest = isLatest;
    }

    public ArrayList<BeanRecipes> getArrWall() {
        return arrWall;
    }

    public void setArrWall(ArrayList<BeanRecipes> arrWall) {
        this.arrWall.addAll(arrWall);
    }

    public ArrayList<BeanRecipes> getArrLatest() {
        return arrLatest;
    }

    public void setArrLatest(ArrayList<BeanRecipes> arrLatest) {
        this.arrLatest.addAll(arrLatest);
    }
}
