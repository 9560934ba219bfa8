/*
 * Plain bean for a bank-account record, holding an id, an owner id, an owner name, a bank, an
 * account string and an int types field. It has only getters and setters, with no validation.
 */
package cn.galnotro.doctor.bean;

/**
 * 银行账户
 */
public class Account {

	private String id;
	private String ownerId;
	private String accountOwner;
	// 银行名称
	private String bankId;
	private String account;
	/**
	 * No meaning is given to types here; it defaults to 0 when unset.
	 */
	private int types;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getAccountOwner() {
		return accountOwner;
	}

	public void setAccountOwner(String accountOwner) {
		this.accountOwner = accountOwner;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}
}
