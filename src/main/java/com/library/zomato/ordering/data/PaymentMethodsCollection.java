/*
 * Collects what the payment screen offers for one restaurant and user: payment options, saved
 * cards, banks, wallet options and wallets. It also holds the default bank and wallet ids, the
 * last method used, a banner and the saved addresses. Lists start empty, and getters return the
 * stored lists themselves. isEmpty decides whether any way to pay is on offer by checking four of
 * those lists only.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The payment methods a restaurant accepts for the user: options, saved cards, banks, wallets.
 */
public class PaymentMethodsCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<PaymentOption> paymentMethods = new ArrayList<>();
    /**
     * Public as well as behind getters, so it can be read or replaced without going through the
     * setter.
     */
    public ArrayList<SavedCard> savedCards = new ArrayList<>();
    /**
     * Starts as a blank SavedCard rather than null.
     */
    private SavedCard newCard = new SavedCard();
    private ArrayList<BankItem> banks = new ArrayList<>();
    private ArrayList<PaymentOption> walletOptions = new ArrayList<>();
    private ArrayList<Wallet> wallets = new ArrayList<>();
    private ZBanner banner;
    /**
     * Both default ids stay 0 until their setters are called.
     */
    private int defaultBankId;
    private int defaultWalletId;
    private String lastPaymentMethod;
    private ArrayList<UserAddress> addresses = new ArrayList<>();

    public ArrayList<PaymentOption> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Returns the same list as getPaymentMethods; both read one field.
     */
    public ArrayList<PaymentOption> getPaymentOptions() {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<PaymentOption> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public ArrayList<SavedCard> getSavedCards() {
        return savedCards;
    }

    /**
     * Returns the same list as getSavedCards.
     */
    public ArrayList<SavedCard> getCards() {
        return savedCards;
    }

    public void setSavedCards(ArrayList<SavedCard> savedCards) {
        this.savedCards = savedCards;
    }

    public SavedCard getNewCard() {
        return newCard;
    }

    public void setNewCard(SavedCard newCard) {
        this.newCard = newCard;
    }

    public ArrayList<BankItem> getBanks() {
        return banks;
    }

    public void setBanks(ArrayList<BankItem> banks) {
        this.banks = banks;
    }

    public ArrayList<PaymentOption> getWalletOptions() {
        return walletOptions;
    }

    public void setWalletOptions(ArrayList<PaymentOption> walletOptions) {
        this.walletOptions = walletOptions;
    }

    public ArrayList<Wallet> getWallets() {
        return wallets;
    }

    public void setWallets(ArrayList<Wallet> wallets) {
        this.wallets = wallets;
    }

    public ZBanner getBanner() {
        return banner;
    }

    public void setBanner(ZBanner banner) {
        this.banner = banner;
    }

    public int getDefaultBankId() {
        return defaultBankId;
    }

    public void setDefaultBankId(int defaultBankId) {
        this.defaultBankId = defaultBankId;
    }

    public int getDefaultWalletId() {
        return defaultWalletId;
    }

    public void setDefaultWalletId(int defaultWalletId) {
        this.defaultWalletId = defaultWalletId;
    }

    public String getLastPaymentMethod() {
        return lastPaymentMethod;
    }

    public void setLastPaymentMethod(String lastPaymentMethod) {
        this.lastPaymentMethod = lastPaymentMethod;
    }

    public ArrayList<UserAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<UserAddress> addresses) {
        this.addresses = addresses;
    }

    public static final String AMEX_TYPE = "amex";

    /**
     * True only when payment options, saved cards, banks and wallet options are all empty;
     * wallets, addresses and newCard are not counted. Each of the four lists must be non-null when
     * this runs.
     */
    public boolean isEmpty() {
        return paymentMethods.isEmpty() && savedCards.isEmpty() && banks.isEmpty() && walletOptions.isEmpty();
    }
}
