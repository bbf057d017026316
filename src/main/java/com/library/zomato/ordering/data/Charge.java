/*
 * Serializable charge record carrying an id, a name, an amount, a rate and a type string. It
 * computes nothing, so how amount and rate combine is left to the code that reads them.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A charge of a restaurant (delivery charge, packaging, ...).
 */
public class Charge implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * Both amount and rate are 0.0 until set.
     */
    private double amount;
    private double rate;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
