/*
 * Feeds a choice list of bank cards, each row a BankCardChoiceView built in code rather than
 * inflated, showing the bank type with the card's last four digits and marking the default card.
 * The list may be null, which counts as empty, and setBankCards replaces it and redraws.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannovan.cmzc.bean.BankCard;
import com.lannovan.cmzc.widget.choicelistview.BankCardChoiceView;

import java.util.List;

/**
 * 银行卡数据源适配
 *
 */
public class BankCardAdapter extends BaseAdapter {
	private Context context;
	private List<BankCard> bankCards;

	public BankCardAdapter(Context context, List<BankCard> bankCards) {
		this.context = context;
		this.bankCards = bankCards;
	}

	@Override
	public int getCount() {
		if (bankCards != null) {
			return bankCards.size();
		}
		return 0;
	}

	public BankCard getBankCardAt(int position) {
		if (bankCards != null) {
			return bankCards.get(position);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getBankCardAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankCardChoiceView bankCardChoiceView;
		if (convertView == null) {
			bankCardChoiceView = new BankCardChoiceView(context);
		} else {
			// Recycled rows can be cast because this adapter only creates BankCardChoiceView rows.
			bankCardChoiceView = (BankCardChoiceView) convertView;
		}
		BankCard bankCard = getBankCardAt(position);
		if (bankCard != null) {
			String cardNumber = bankCard.getNumber();
			// For a number ending in 6789 and bank type X, the label reads X(6789); a number
			// shorter than four characters makes substring throw.
			bankCardChoiceView.setText(bankCard.getBanktype() + "(" + cardNumber.substring(
					cardNumber.length() - 4, cardNumber.length()) + ")");
			bankCardChoiceView.setCertified(bankCard.isdefault());
		}
		return bankCardChoiceView;
	}

	public void setBankCards(List<BankCard> bankCards) {
		this.bankCards = bankCards;
		notifyDataSetChanged();
	}

}
