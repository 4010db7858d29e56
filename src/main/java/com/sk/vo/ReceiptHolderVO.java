/*
 * Parses receipt text into per-line records and rebuilds the text shown on screen. The constructor
 * splits the raw content on newlines and turns each line into a PositionReceiptHolderVO. Each
 * record holds the line's display part (before "^"), its server part (after "^"), a red-font flag
 * and character offsets. The display parts are then joined with newlines. The offsets of each
 * line, and of any cancel number in it, point into that joined display string, so both must be
 * built from the same list in this order.
 */
package com.sk.vo;

import com.sk.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ReceiptHolderVO {
	private static final String LINE_SEPARATOR = "\n";
	
	private String rawReceiptContent;
	private String displayReceiptContent;
	private List<PositionReceiptHolderVO> positionReceiptHolderVOList;
	
	public ReceiptHolderVO(String rawReceiptContent){
		this.rawReceiptContent = rawReceiptContent;
		List<String> splittedReceiptContentByLineList = splitReceiptContentByLine(rawReceiptContent);
		this.positionReceiptHolderVOList = createPositionReceiptHolderVOListing(splittedReceiptContentByLineList);
		this.displayReceiptContent = generateDisplayReceiptContent(positionReceiptHolderVOList);
	}
	
	/**
	 * Offsets are cumulative: each line ends at its start plus its display length (exclusive), and
	 * the next line starts one later to skip the "\n" added by generateDisplayReceiptContent.
	 * Example: display lines "AB" and "CDE" give ranges 0–2 and 3–6 in "AB\nCDE\n".
	 */
	private List<PositionReceiptHolderVO> createPositionReceiptHolderVOListing(List<String> splittedReceiptContentByLineList){
		List<PositionReceiptHolderVO> positionReceiptHolderVOList = new ArrayList<PositionReceiptHolderVO>();
		int startPos = 0;
		int endPos = 0;
		
		boolean isDisplayFontInRed;
		String rawReceiptLineContent;
		String displayReceiptLineContent;
		String serverReceiptLineContent;
		for (String splittedReceiptLine: splittedReceiptContentByLineList) {
			rawReceiptLineContent = splittedReceiptLine;
			// With no "^", the whole line is display text and the server part becomes empty.
			displayReceiptLineContent = StringUtils.substringBefore(splittedReceiptLine,"^");
			isDisplayFontInRed = false;
			// The tag check ignores case and needs both the opening and the closing tag. Offsets
			// use the line after StringUtil.removeSpecialReceiptSymbol, which matches the text
			// that is displayed.
			if (StringUtils.startsWithIgnoreCase(displayReceiptLineContent, "<r>")
					&& StringUtils.endsWithIgnoreCase(displayReceiptLineContent, "</r>")) {
				isDisplayFontInRed = true;
				displayReceiptLineContent = StringUtil.removeSpecialReceiptSymbol(displayReceiptLineContent);
			}
			serverReceiptLineContent = StringUtils.substringAfter(splittedReceiptLine,"^");
			
			if (startPos == 0) {
				endPos = startPos + displayReceiptLineContent.length();
			} else {
				endPos = startPos + displayReceiptLineContent.length();
			}
			positionReceiptHolderVOList.add(new PositionReceiptHolderVO(startPos, endPos, rawReceiptLineContent, displayReceiptLineContent, serverReceiptLineContent, isDisplayFontInRed));
			// next line starts after this line's separator
			startPos = endPos + 1;
		}
		return positionReceiptHolderVOList;
	}
	
	/**
	 * Each line, including the last, is followed by a separator, so a non-empty result ends in
	 * "\n".
	 */
	private String generateDisplayReceiptContent(List<PositionReceiptHolderVO> positionReceiptHolderVOList){
		StringBuilder displayReceiptContentSB = new StringBuilder();
		for (PositionReceiptHolderVO pReceiptHolder: positionReceiptHolderVOList) {
			displayReceiptContentSB.append(pReceiptHolder.getDisplayReceiptLineContent());
			displayReceiptContentSB.append(LINE_SEPARATOR);
		}
		return displayReceiptContentSB.toString();
	}
	
	/**
	 * Null or blank content yields an empty list, so the display content is "" and no line records
	 * exist. String.split drops trailing empty strings, so trailing blank lines vanish while blank
	 * lines in the middle stay. The list from Arrays.asList is fixed-size.
	 */
	private List<String> splitReceiptContentByLine(String receiptContent) {
		List<String> splittedReceiptContentList = new ArrayList<String>();
		if (StringUtils.isNotBlank(receiptContent)) {
			String[] receiptContentList = receiptContent.split(LINE_SEPARATOR);
			splittedReceiptContentList = Arrays.asList(receiptContentList);
		}
		return splittedReceiptContentList;
	}

	// Getters
	public String getDisplayReceiptContent() {
		return displayReceiptContent;
	}
	public List<PositionReceiptHolderVO> getPositionReceiptHolderVOList() {
		return positionReceiptHolderVOList;
	}
	public String getRawReceiptContent() {
		return rawReceiptContent;
	}
	
	// Class PositionReceiptHolderVO
	public static class PositionReceiptHolderVO {
		private int startPos, endPos;
		private String rawReceiptLineContent, displayReceiptLineContent, serverReceiptLineContent;
		private boolean isDisplayFontInRed;
		/**
		 * Only lines with display text whose server part starts with "0" get a cancel number and
		 * void-link offsets.
		 * All other lines keep null and 0.
		 */
		private boolean isAllowedToCancelNumber = false;
		private String cancelNumber; 
		private int voidLinkStartPos, voidLinkEndPos;
		
		public PositionReceiptHolderVO(int startPos, int endPos,
				String rawReceiptLineContent,
				String displayReceiptLineContent,
				String serverReceiptLineContent,
				boolean isDisplayFontInRed) {
			super();
			this.startPos = startPos;
			this.endPos = endPos;
			this.rawReceiptLineContent = rawReceiptLineContent;
			this.displayReceiptLineContent = displayReceiptLineContent;
			this.serverReceiptLineContent = serverReceiptLineContent;
			this.isDisplayFontInRed = isDisplayFontInRed;
			if (StringUtils.startsWith(serverReceiptLineContent, "0") && StringUtils.isNotBlank(displayReceiptLineContent)) {
				this.isAllowedToCancelNumber = true;
				
				// to cater for 5B,1A   = RC0068491
				// or 5B,1A=RC0068491
				// the line and the parts must be trimmmed before split
				String[] cancelNumberList = StringUtils.stripAll(StringUtils.split(StringUtils.trim(displayReceiptLineContent),"="));
				if (cancelNumberList.length > 0) {
					// if have brackets "("
					if (cancelNumberList[0].startsWith("(")) {
						this.cancelNumber = StringUtils.replaceEachRepeatedly(cancelNumberList[0], new String[]{"(",")"}, new String[]{"",""});
					} else {
						if (StringUtils.containsWhitespace(cancelNumberList[0])) {
							this.cancelNumber = StringUtils.split(cancelNumberList[0]," ")[1];
						} else {
							this.cancelNumber = cancelNumberList[0];
						}
					}
				}
				
				// voidLinkStartPos
				voidLinkStartPos = StringUtils.indexOf(displayReceiptLineContent, this.cancelNumber) + startPos;
				voidLinkEndPos = voidLinkStartPos + cancelNumber.length();
			}
		}
		
		// Getters
		public String getCancelNumber() {
			return cancelNumber;
		}
		public String getDisplayReceiptLineContent() {
			return displayReceiptLineContent;
		}
		public int getEndPos() {
			return endPos;
		}
		public String getRawReceiptLineContent() {
			return rawReceiptLineContent;
		}
		public String getServerReceiptLineContent() {
			return serverReceiptLineContent;
		}
		public int getStartPos() {
			return startPos;
		}
		public int getVoidLinkEndPos() {
			return voidLinkEndPos;
		}
		public int getVoidLinkStartPos() {
			return voidLinkStartPos;
		}
		public boolean isAllowedToCancelNumber() {
			return isAllowedToCancelNumber;
		}
		public boolean isDisplayFontInRed() {
			return isDisplayFontInRed;
		}
		
		// Setters
		public void setDisplayFontInRed(boolean isDisplayFontInRed) {
			this.isDisplayFontInRed = isDisplayFontInRed;
		}
		public void setVoidLinkEndPos(int voidLinkEndPos) {
			this.voidLinkEndPos = voidLinkEndPos;
		}
		public void setVoidLinkStartPos(int voidLinkStartPos) {
			this.voidLinkStartPos = voidLinkStartPos;
		}
	}
}
