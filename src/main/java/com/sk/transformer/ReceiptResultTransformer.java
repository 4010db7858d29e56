package com.sk.transformer;

import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.ReceiptVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads one server page of a history search into a ReceiptMasterVO. The answer is
 * "1;recPerSearch;totalPage;phoneNo;receipts", the receipts split by "@@", each
 * "orderId|username|currency|status|betContent|receiptContent" (status "1" is voided).
 */
public class ReceiptResultTransformer {

	public void parseResult(ReceiptMasterVO<?> receiptMasterVO, String result) {
		String[] fields = result.split(";", 5);
		receiptMasterVO.setRecPerSearch(Integer.parseInt(fields[1].trim()));
		receiptMasterVO.setTotalPage(Integer.parseInt(fields[2].trim()));
		receiptMasterVO.setPhoneNo(fields[3]);
		List<ReceiptVO> receiptVOList = new ArrayList<ReceiptVO>();
		for (String record : StringUtils.splitByWholeSeparator(fields[4], "@@")) {
			String[] parts = StringUtils.splitPreserveAllTokens(record, '|');
			receiptVOList.add(new ReceiptVO(parts[0], parts[1], parts[2], parts[4], parts[5], "1".equals(parts[3])));
		}
		receiptMasterVO.setReceiptVOList(receiptVOList);
	}
}
