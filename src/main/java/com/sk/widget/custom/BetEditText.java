/*
 * Rebuilds the text of a bet entry field each time a key is pressed on the custom bet keyboard or
 * the draw-type keyboard. The owner calls one of the two setData overloads with the old text, the
 * edited text and keyboard state. Depending on the field's index, the call shows the edited text
 * unchanged, rebuilds the text from the keys, or updates the bet keyboard's allow flags from the
 * digit count. In bet mode, generateBetValue gets the '#'-separated values after the number from
 * populateUserKeyboardFormatVOMap, which assigns them to fields in the order the bet format lists
 * them. It then rebuilds the suffix with the pressed key appended to each active field. Every
 * setData call ends by replacing the text and moving the cursor to the end.
 */
package com.sk.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.sk.utils.ApplicationData;
import com.sk.utils.DrawTypeUtil;
import com.sk.utils.StringUtil;
import com.sk.view.keyboard.BetKeyboard;
import com.sk.view.keyboard.DrawTypeKeyboard;
import com.sk.vo.SubMemberVO;
import com.sk.vo.UserKeyboardBetFormatVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BetEditText extends EditText { 
	
	/**
	 * Which field this is, set by the owner through setIndex. In the bet overload of setData,
	 * indexes 0 and 1 show the edited text unchanged; in the draw-type overload, index 0 gets a
	 * bare '#'.
	 */
	private int index;
	
	private String TAG = "BetEditText";

    public BetEditText(Context context) {         
        super(context);                           
    }
    
    public BetEditText(Context context,AttributeSet attrs) {         
        super(context, attrs);                           
    }

    /**
     * Returns the number part of an entry: everything before the first '#', minus one leading "**"
     * or "*". For example "**1234#5#3" is cut to "**1234" and returned as "1234". Only one prefix
     * is removed, so "***12" gives "*12". text must not be null.
     */
    public String extractBetNumber(String text){
        int pos = text.indexOf("#");
        if(pos != -1){
        	text = text.substring(0, pos);
        }
        
        // The "**" test must come before the "*" test, because testing "*" first would strip only
        // one star from a "**" prefix.
        if ( StringUtils.startsWith(text,"**")) {
        	text = StringUtils.removeStart(text,"**");
        } else if ( StringUtils.startsWith(text,"*")) {
        	text = StringUtils.removeStart(text,"*");
        }
        
        return text;
    }
    
    public int getIndex() {
    	return index;
    }
    
    public void setIndex(int index) {
    	this.index = index;
    }
    
    /**
     * Handles a key press on the bet keyboard and shows the result. keyValue must not be null,
     * since equals is called on it. memberId chooses whose bet format applies.
     */
    public void setData(String originalString, String newValueString, int betEditTextCursorPosition, String keyValue, BetKeyboard betKeyboard, String memberId){
    	// For indexes 0 and 1 the whole rebuild is skipped and newValueString is shown exactly as
    	// given.
    	if(index == 0 || index == 1){
    		//do nothing
    	}else{
    		String targetString = "";
    		// With bet mode on and a real key, the number comes from the unedited originalString,
    		// and newValueString is replaced further down by the rebuilt text. Otherwise the
    		// edited text is used.
    		if(betKeyboard.isBetModeOn() && !keyValue.equals("")){
    			targetString = originalString;
    		}else{
    			targetString = newValueString;
    		}
    		
    		String betNumber = extractBetNumber(targetString);
        	
        	// Keeps the star prefix that extractBetNumber removed, so the rebuilt text can put it
        	// back in front of the number.
        	String firstPart = "";
        	if ( StringUtils.startsWith(targetString,"**")) {
        		firstPart = "**";
        	} else if ( StringUtils.startsWith(targetString,"*")) {
        		firstPart = "*";
        	}
    		
    		if(betKeyboard.isBetModeOn() && !keyValue.equals("")){
    			
    			SubMemberVO selectedSubMemberVO = null;
    			// If a sub member with this id exists, its format is used even when it is null or
    			// empty, in which case it becomes "". The application-wide format applies only
    			// when no member matches or the list is null.
    			List<SubMemberVO> subMemberList = ApplicationData.getInstance().getSubMemberObjectList();
    			if(subMemberList != null){
    				for (SubMemberVO subMemberVO : subMemberList) {
    					if(subMemberVO.getId().equals(memberId)){
    						selectedSubMemberVO = subMemberVO;
    						break;
    					}
    				}
    			}
    			
    			String betFormat;
    			if(selectedSubMemberVO != null){
    				betFormat = StringUtils.defaultIfEmpty(selectedSubMemberVO.getBetFormat(), "");
    			}else{
    				betFormat = StringUtils.defaultIfEmpty(ApplicationData.getInstance().getBetFormat(), "");
    			}
    			// The existing field values are read from originalString, so earlier values
    			// survive the rebuild.
    			String generatedBetValue = generateBetValue(betKeyboard, betNumber, originalString, keyValue, betFormat);
    			// Example: original "1234#5#3", key "2" with only the S key active, 4 digits and
    			// format "B-S-4A-C-A". This gives the number "1234" and the suffix "#5#32", so the
    			// field becomes "1234#5#32".
    			newValueString = firstPart + betNumber + generatedBetValue;
    		}else{
    			// Outside bet mode, the digit count decides which bet kinds the keyboard allows;
    			// any '*' left inside the number is not counted. 3 digits, 4 digits, or 5 to 6
    			// digits each switch on one flag, and the other flags are left as they were.
    			int betNumberLengthWithoutAsterisk = StringUtil.replace(betNumber, "*", "").length();
    			if(betNumberLengthWithoutAsterisk == 3){
    				betKeyboard.setAllow3dBet(true);
    			}else if(betNumberLengthWithoutAsterisk == 4){
    				betKeyboard.setAllow4dBet(true);
    			}else if(betNumberLengthWithoutAsterisk == 5 || betNumberLengthWithoutAsterisk == 6){
    				betKeyboard.setAllow5d6dBet(true);
    			}else{
    				// Any other length, such as 0 to 2 or 7 and more digits, clears the keyboard
    				// if any bet kind is already allowed, and disables betting otherwise.
    				if(betKeyboard.isAllow3dBet() || betKeyboard.isAllow4dBet() || betKeyboard.isAllow5d6dBet() ){
    					betKeyboard.clear();
    				}else{
    					betKeyboard.disableBet();
    				}
    			}
    		}
    	}
		// Reached on every path, including the skipped indexes. The selection puts the cursor
		// after the last character.
		setText(newValueString);
		setSelection(newValueString.length());
    }
    
    /**
     * Rebuilds the draw-type field from scratch. The text always starts with '#'. Then, for each
     * draw key whose status is 1, it appends the code DrawTypeUtil returns for that key's letter
     * under drawFormat.
     */
    public void setData(String originalString, String newValueString, int betEditTextCursorPosition, String keyValue, DrawTypeKeyboard drawTypeKeyboard, String memberId, String drawFormat){
    	StringBuilder sb = new StringBuilder();
    	sb.append("#");
    	
    	// For index 0 the field is reset to a lone '#' with no draw codes.
    	if(index == 0){
    		//do nothing
    	}else{
    		Log.d(TAG,"originalValue : " + originalString + ", newValue : " + newValueString + ", betEditTextCursorPosition : " + betEditTextCursorPosition + ", keyValue : " + keyValue);
    		// Codes are appended in this fixed order (M, P, T, S, B, K, W, H, E), whatever order
    		// the keys were pressed in.
    		if(drawTypeKeyboard.vMagnumKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "M"));			//magnum
    		if(drawTypeKeyboard.vPmKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "P"));			//pm
    		if(drawTypeKeyboard.vTotoKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "T"));			//toto
    		if(drawTypeKeyboard.vSgKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "S"));			//sg
    		if(drawTypeKeyboard.vSabahKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "B"));		//sabah
    		if(drawTypeKeyboard.vSandakanKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "K"));		//sandakan
    		if(drawTypeKeyboard.vSarawakKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "W"));			//sarawak
    		if(drawTypeKeyboard.vHlKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "H"));				//hl
    		if(drawTypeKeyboard.vNlKey.getStatus() == 1) sb.append(DrawTypeUtil.getDrawType(drawFormat, "E"));				//nl
    	}
    	
		setText(sb);
		setSelection(sb.length());
    }
    

	/**
	 * Builds the '#'-separated value suffix that follows the bet number. It visits the fields from
	 * last to first in text order and prepends each one. A field whose key has status 1 gets
	 * keyValue appended to its stored value. A field with a stored value keeps it. Any other field
	 * gets an empty '#' slot only when a later field already wrote something (hasValueAfter). This
	 * keeps the earlier fields in their positions without leaving empty slots at the end. For an
	 * unknown format only S and B are handled.
	 */
	private String generateBetValue(BetKeyboard betKeyboardIndicator, String betNumber, String betNumberString, String keyValue ,String betFormat){
		String betValue = "";
		boolean hasValueAfter = false;
		
		// betNumberString is the unedited text. The value part is what follows the first
		// occurrence of the number, for example "#5#3" for "1234#5#3" with the number "1234".
		String valuePart = StringUtils.substringAfter(betNumberString, betNumber);
		
		Log.d(TAG,"betFormat : " + betFormat);
		
		Map<String,UserKeyboardBetFormatVO> userKeyboardBetFormatVOMap = populateUserKeyboardFormatVOMap(betKeyboardIndicator , betFormat, valuePart);
		
		// The three format-specific fields are handled only outside 5D/6D. Each branch visits them
		// in the reverse of the order its format string names them, for example A, then C, then 4A
		// for "B-S-4A-C-A".
		if(betKeyboardIndicator.isAllow5d6dBet() == false){//5d6d skips the extra prizes
			if("B-S-4A-C-A".equals(betFormat)){
				// This field is last in the text, so when it has no stored value and its key is
				// not active, nothing is written and no slot is needed.
				if(betKeyboardIndicator.mAKey.getStatus() == 1){
					if(userKeyboardBetFormatVOMap.containsKey("A") && userKeyboardBetFormatVOMap.get("A").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("A").getValue()+ keyValue;
					}else{
						betValue = "#" + keyValue;
					}
					hasValueAfter = true;
					
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("A") && userKeyboardBetFormatVOMap.get("A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("A").getValue();
						hasValueAfter = true;
					}
		        }
				
		        if(betKeyboardIndicator.mCKey.getStatus() == 1){
					if(userKeyboardBetFormatVOMap.containsKey("C") && userKeyboardBetFormatVOMap.get("C").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("C").getValue()+ keyValue + betValue;
					}else{
						betValue = "#" + keyValue + betValue;
					}
					hasValueAfter = true;
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("C") && userKeyboardBetFormatVOMap.get("C").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("C").getValue()+ betValue;
						hasValueAfter = true;
					}else if (hasValueAfter == true){
		        		betValue = "#" + betValue;
		        	}
		        }
		        
		        if(betKeyboardIndicator.m4AKey.getStatus() == 1){
					if(userKeyboardBetFormatVOMap.containsKey("4A") && userKeyboardBetFormatVOMap.get("4A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("4A").getValue()+ keyValue + betValue;
					}else{
		        		betValue = "#" + keyValue + betValue;
					}
					hasValueAfter = true;
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("4A") && userKeyboardBetFormatVOMap.get("4A").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("4A").getValue()+ betValue;
						hasValueAfter = true;
		       		}else{
		       			// The empty 4A slot is also left out for 3D numbers, because
		       			// populateUserKeyboardFormatVOMap gives them no 4A field.
		       			if(hasValueAfter == true && betKeyboardIndicator.isAllow3dBet() == false)
		       				betValue = "#" + betValue;
		        	}
		        }
		    }else if("B-S-4A-A-C".equals(betFormat)){
		        // Same scheme for "B-S-4A-A-C", visiting C, then A, then 4A.
		        if(betKeyboardIndicator.mCKey.getStatus() == 1){
		        	if(userKeyboardBetFormatVOMap.containsKey("C") && userKeyboardBetFormatVOMap.get("C").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("C").getValue()+ keyValue;
					}else{
						betValue = "#" + keyValue;
					}
					hasValueAfter = true;
					
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("C") && userKeyboardBetFormatVOMap.get("C").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("C").getValue();
						hasValueAfter = true;
					}
		        }
				
		        if(betKeyboardIndicator.mAKey.getStatus() == 1){
		        	if(userKeyboardBetFormatVOMap.containsKey("A") && userKeyboardBetFormatVOMap.get("A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("A").getValue()+ keyValue + betValue;
					}else{
		        		betValue = "#" + keyValue + betValue;
					}
					hasValueAfter = true;
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("A") && userKeyboardBetFormatVOMap.get("A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("A").getValue()+ betValue;
						hasValueAfter = true;
		        	}else if (hasValueAfter == true){
		        		betValue = "#" + betValue;
		        	}
		        }
		        
		        if(betKeyboardIndicator.m4AKey.getStatus() == 1){
		        	if(userKeyboardBetFormatVOMap.containsKey("4A") && userKeyboardBetFormatVOMap.get("4A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("4A").getValue()+ keyValue + betValue;
					}else{
		        		betValue = "#" + keyValue + betValue;
					}
					hasValueAfter = true;
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("4A") && userKeyboardBetFormatVOMap.get("4A").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("4A").getValue()+ betValue;
						hasValueAfter = true;
		       		}else{
		       			if(hasValueAfter == true && betKeyboardIndicator.isAllow3dBet() == false)
		       				betValue = "#" + betValue;
		        	}
		        }
		        
		    }else if("B-S-A-C-4A".equals(betFormat)){
		        // For "B-S-A-C-4A" the order is 4A, then C, then A. 4A is visited first here, so
		        // it never takes an empty slot.
		        if(betKeyboardIndicator.m4AKey.getStatus() == 1){
		        	if(userKeyboardBetFormatVOMap.containsKey("4A") && userKeyboardBetFormatVOMap.get("4A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("4A").getValue()+ keyValue;
					}else{
		        		betValue = "#" + keyValue;
					}
					hasValueAfter = true;
		        	
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("4A") && userKeyboardBetFormatVOMap.get("4A").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("4A").getValue();
						hasValueAfter = true;
		      		}
		        }
		        if(betKeyboardIndicator.mCKey.getStatus() == 1){
		        	if(userKeyboardBetFormatVOMap.containsKey("C") && userKeyboardBetFormatVOMap.get("C").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("C").getValue()+  keyValue + betValue;
					}else{
						betValue = "#" + keyValue + betValue;
					}
					hasValueAfter = true;
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("C") && userKeyboardBetFormatVOMap.get("C").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("C").getValue()+ betValue;
						hasValueAfter = true;
		        	}else if (hasValueAfter == true){
		        		betValue = "#" + betValue;
		        	}
		        }
		        if(betKeyboardIndicator.mAKey.getStatus() == 1){
		        	if(userKeyboardBetFormatVOMap.containsKey("A") && userKeyboardBetFormatVOMap.get("A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("A").getValue()+ keyValue + betValue;
					}else{
		        		betValue = "#" + keyValue + betValue;
					}
					hasValueAfter = true;
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("A") && userKeyboardBetFormatVOMap.get("A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("A").getValue()+ betValue;
						hasValueAfter = true;
		        	}else if (hasValueAfter == true){
		        		betValue = "#" + betValue;
		        	}
				}
			}else if("B-S-C-A-4A".equals(betFormat)){
				Log.d(TAG,"keyboard.m4AKey.getStatus() : " + betKeyboardIndicator.m4AKey.getStatus());
		        // For "B-S-C-A-4A" the order is 4A, then A, then C.
		        if(betKeyboardIndicator.m4AKey.getStatus() == 1){
		        	if(userKeyboardBetFormatVOMap.containsKey("4A") && userKeyboardBetFormatVOMap.get("4A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("4A").getValue()+ keyValue;
					}else{
		        		betValue = "#" + keyValue;
					}
					hasValueAfter = true;
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("4A") && userKeyboardBetFormatVOMap.get("4A").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("4A").getValue();
						hasValueAfter = true;
		      		}
		        }
				Log.d(TAG,"keyboard.mAKey.getStatus() : " + betKeyboardIndicator.mAKey.getStatus());
		        if(betKeyboardIndicator.mAKey.getStatus() == 1){
		        	if(userKeyboardBetFormatVOMap.containsKey("A") && userKeyboardBetFormatVOMap.get("A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("A").getValue()+ keyValue + betValue;
					}else{
		        		betValue = "#" + keyValue + betValue;
					}
					hasValueAfter = true;
		        }else{
		        	if(userKeyboardBetFormatVOMap.containsKey("A") && userKeyboardBetFormatVOMap.get("A").isHasValue()){
		        		betValue = "#" + userKeyboardBetFormatVOMap.get("A").getValue()+ betValue;
						hasValueAfter = true;
		        	}else if (hasValueAfter == true){
		        		betValue = "#" + betValue;
		        	}
		        }
				if(betKeyboardIndicator.mCKey.getStatus() == 1){
					if(userKeyboardBetFormatVOMap.containsKey("C") && userKeyboardBetFormatVOMap.get("C").isHasValue()){
						betValue = "#" + userKeyboardBetFormatVOMap.get("C").getValue()+  keyValue + betValue;
					}else{
						betValue = "#" + keyValue+betValue;
					}
					hasValueAfter = true;
				}else{
					if(userKeyboardBetFormatVOMap.containsKey("C") && userKeyboardBetFormatVOMap.get("C").isHasValue()){
			       		betValue = "#" + userKeyboardBetFormatVOMap.get("C").getValue()+ betValue;
						hasValueAfter = true;
			       	}else if (hasValueAfter == true){
			       		betValue = "#" + betValue;
			       	}
				}
			}
		}
		
		// S and B are handled for every format, and handled last because they come first in the
		// text. S gets an empty slot only when something follows and the number is neither 3D nor
		// 5D/6D; those are the cases where S has a field of its own.
		if(betKeyboardIndicator.mSmallKey.getStatus() == 1){
			if(userKeyboardBetFormatVOMap.containsKey("S") && userKeyboardBetFormatVOMap.get("S").isHasValue()){
			   	betValue = "#" + userKeyboardBetFormatVOMap.get("S").getValue()+ keyValue + betValue;
			}else{
			   	betValue = "#" + keyValue + betValue;
			}
			hasValueAfter = true;
		}else{
			if(userKeyboardBetFormatVOMap.containsKey("S") && userKeyboardBetFormatVOMap.get("S").isHasValue()){
			   	betValue = "#" + userKeyboardBetFormatVOMap.get("S").getValue()+ betValue;
				hasValueAfter = true;
			}else if (hasValueAfter == true && betKeyboardIndicator.isAllow3dBet() == false && betKeyboardIndicator.isAllow5d6dBet() == false){
		   		betValue = "#" + betValue;
			}
		}
		
		// B is the first field, so hasValueAfter is not updated after it. Its empty slot is left
		// out for 3D numbers, which have no B field.
		if(betKeyboardIndicator.mBigKey.getStatus() == 1){
			if(userKeyboardBetFormatVOMap.containsKey("B") && userKeyboardBetFormatVOMap.get("B").isHasValue()){
			   	betValue = "#" + userKeyboardBetFormatVOMap.get("B").getValue()+ keyValue + betValue;
			}else{
			   	betValue = "#" + keyValue + betValue;
			}
		}else{
			if(userKeyboardBetFormatVOMap.containsKey("B") && userKeyboardBetFormatVOMap.get("B").isHasValue()){
			   	betValue = "#" + userKeyboardBetFormatVOMap.get("B").getValue()+ betValue;
			}else if (hasValueAfter == true && betKeyboardIndicator.isAllow3dBet() == false){
		   		betValue = "#" + betValue;
			}
		}
        
		// Trace for "B-S-4A-C-A", 4 digits, value part "#5#3", key "2" with only S active. B=5 and
		// S=3 are stored. A, C and 4A write nothing. S gives "#32". B prepends "#5". The result is
		// "#5#32".
		return betValue;
	}

    /**
     * Pairs the stored values in valuePart with field keys. The fields are listed in text order. B
     * comes first unless the number is 3D, and S comes next unless it is 3D or 5D/6D. Outside
     * 5D/6D, the format's three fields follow in its order, with 4A left out for 3D. Values are
     * handed out in that order until one side runs out. Leftover fields keep hasValue false, and
     * leftover values are dropped. A null or empty valuePart gives an empty map.
     */
    private Map<String,UserKeyboardBetFormatVO> populateUserKeyboardFormatVOMap(BetKeyboard betKeyboard , String betFormat, String valuePart){
    	Map<String,UserKeyboardBetFormatVO> userKeyboardBetFormatVOMap = new HashMap<String,UserKeyboardBetFormatVO>();
    	List<UserKeyboardBetFormatVO> userKeyboardBetFormatVOList = new ArrayList<UserKeyboardBetFormatVO>();
    	
    	// Splitting keeps empty tokens, so an empty field between two '#' still takes a position:
    	// "#5##3" gives "", "5", "", "3".
    	String[] valuePartArr = StringUtils.splitPreserveAllTokens(valuePart, "#");
		if(valuePartArr != null && valuePartArr.length > 0){
			List<String> valuePartList = new ArrayList<String>(Arrays.asList(valuePartArr));
			// The first token is whatever comes before the first '#'. It is normally empty,
			// because valuePart starts right after the number, so it is dropped instead of being
			// given to a field.
			valuePartList.remove(0);
			
			if(betKeyboard.isAllow3dBet() == false){
				userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("B"));//big
				
				if(betKeyboard.isAllow5d6dBet() == false){
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("S"));//small
				}
			}
			
			if(betKeyboard.isAllow5d6dBet() == false){//5d6d skips the extra prizes
				if("B-S-4A-C-A".equals(betFormat)){
					
					if(betKeyboard.isAllow3dBet() == false){//3d have no 4A;
						userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("4A"));
					}
					
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("C"));
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("A"));
				}else if("B-S-4A-A-C".equals(betFormat)){
					
					if(betKeyboard.isAllow3dBet() == false){//3d have no 4A;
						userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("4A"));
					}
					
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("A"));
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("C"));
				}else if("B-S-A-C-4A".equals(betFormat)){
					
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("A"));
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("C"));
					
					if(betKeyboard.isAllow3dBet() == false){//3d have no 4A;
						userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("4A"));
					}
				}else if("B-S-C-A-4A".equals(betFormat)){
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("C"));
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("A"));
				
					if(betKeyboard.isAllow3dBet() == false){//3d have no 4A;
						userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO("4A"));
					}
				}else{//unknown format
					// An unknown format still takes up to three values off the list. All three
					// entries share the key "", so the map keeps only the last one, and
					// generateBetValue never looks that key up.
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO(""));//N/A
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO(""));//N/A
					userKeyboardBetFormatVOList.add(new UserKeyboardBetFormatVO(""));//N/A
				}
			}
			
			for (UserKeyboardBetFormatVO userKeyboardBetFormatVO : userKeyboardBetFormatVOList) {
				if(valuePartList.isEmpty()){
					break;
				}else{
					// An empty token is stored with hasValue true, so generateBetValue treats it
					// as present and writes it back as an empty slot.
					String value = valuePartList.get(0);
					userKeyboardBetFormatVO.setValue(value);
					userKeyboardBetFormatVO.setHasValue(true);
					valuePartList.remove(0);
				}
			}
			
			// For the known formats the keys are unique, so each field ends up in the map once.
			for (UserKeyboardBetFormatVO userKeyboardBetFormatVO : userKeyboardBetFormatVOList) {
				userKeyboardBetFormatVOMap.put(userKeyboardBetFormatVO.getKey(), userKeyboardBetFormatVO);
			}
		}
    	
		return userKeyboardBetFormatVOMap;
    }
    

}
