/*
 * Holds the list that Gson reads from a JSON object's "styles" array, and exposes it through a
 * plain getter and setter pair.
 */
package com.obrivia.app.models.prisma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PrismaStyleResponseObject {
    @Expose
    @SerializedName("styles")
    private ArrayList<PrismaStyles> prismaStylesArrayList;

    public ArrayList<PrismaStyles> getPrismaStylesArrayList() {
        return prismaStylesArrayList;
    }

    public void setPrismaStylesArrayList(ArrayList<PrismaStyles> prismaStylesArrayList) {
        this.prismaStylesArrayList = prismaStylesArrayList;
    }
}
