/*
 * Spinner adapter that shows each string either as a color swatch or as plain text. The closed
 * view and each dropdown row both come from createItemView, which inflates a fresh row every time
 * and ignores convertView. A string containing "#" is parsed as a color and used for both
 * background and text, so its label blends into the swatch. Any other string shows black text on a
 * transparent background.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtedor.alibabafood.R;

import java.util.List;

public class ColorTextAdapter extends ArrayAdapter<String> {
	private final Context context;
	
	private final List<String> items;

	public ColorTextAdapter(Context context,List<String> items) {
		super(context, R.layout.propertiesadapter_spineritem, R.id.text,items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, parent);
	}

	private View createItemView(int position, ViewGroup parent) {
		View view;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.propertiesadapter_spineritem, parent, false);

		TextView textView = view.findViewById(R.id.text);
		
		// Any item containing "#" must be a color string that Color.parseColor accepts, such as
		// "#FF0000"; otherwise parseColor throws IllegalArgumentException.
		if(items.get(position).contains("#")){
		textView.setText(items.get(position));
		
		    textView.setBackgroundColor(Color.parseColor(items.get(position)));
		    textView.setTextColor(Color.parseColor(items.get(position)));
		textView.setWidth(100);
		}else{
		 textView.setText(items.get(position));
		 textView.setTextColor(Color.BLACK);
		 textView.setBackgroundColor(Color.TRANSPARENT);
		 }
		 return view;
	}

}
