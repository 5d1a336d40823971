/*
 * Holds one conversation row built by the constructor: the product and the other user it concerns,
 * plus the last message shown in the list.
 */
package com.bramerex.mathbaria.models;

/**
 * One conversation about a product with one other user. A thread is identified by its product.
 */
public class MessageThread {
    private int productId;
    /**
     * Together with productId, this matches the product_id and other_user_id parameters of
     * getProductMessages.
     */
    private int otherUserId;
    private String otherUserName;
    private String lastMessage;
    /**
     * Kept as the server's text; the thread list shows it verbatim without parsing.
     */
    private String lastMessageTime;
    private String productTitle;
    /**
     * Stored but has no getter.
     */
    private String productImage;

    public MessageThread(int productId, int otherUserId, String otherUserName, String lastMessage,
                         String lastMessageTime, String productTitle, String productImage) {
        this.productId = productId;
        this.otherUserId = otherUserId;
        this.otherUserName = otherUserName;
        this.lastMessage = lastMessage;
        this.lastMessageTime = lastMessageTime;
        this.productTitle = productTitle;
        this.productImage = productImage;
    }

    public int getProductId() { return productId; }
    public int getOtherUserId() { return otherUserId; }
    public String getOtherUserName() { return otherUserName; }
    public String getLastMessage() { return lastMessage; }
    public String getLastMessageTime() { return lastMessageTime; }
    public String getProductTitle() { return productTitle; }
}
