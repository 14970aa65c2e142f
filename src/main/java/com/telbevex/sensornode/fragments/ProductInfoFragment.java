/*
 * Lists product names from resources and lets each row open its website or datasheet link in a
 * browser. onCreate loads three string arrays that are used in parallel: a row's position indexes
 * all three, so they must keep the same length and order. onCreateView binds the ListView through
 * ButterKnife and fills the inner adapter, marking names equal to one string resource as disabled.
 * Taps on a row's website or download area go through PIListonClick to openWebLink or
 * openDatasheetLink, which start ACTION_VIEW intents. The attaching context must implement
 * IControlCallback, which is used only to set the action bar title on resume.
 */
package com.telbevex.sensornode.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.sensornode.R;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoFragment extends Fragment {

    public static final String FRAGMENT_TAG = "Product Info Fragment";

    @BindView(R.id.product_info_list)
    ListView productInfoList;

    PIListAdapter piListAdapter;
    /**
     * Parallel arrays: index i of each array describes the same product.
     */
    String[] devicenames, deviceWebLinks,deviceDatasheets;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private IControlCallback mControlCallback;

    public ProductInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProductInfoFragment.
     */
    public static ProductInfoFragment newInstance(String param1, String param2) {
        ProductInfoFragment fragment = new ProductInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Loaded in onCreate so they are ready before onCreateView iterates the names.
        devicenames = getResources().getStringArray(R.array.devices_names);
        deviceWebLinks = getResources().getStringArray(R.array.devices_website_links);
        deviceDatasheets = getResources().getStringArray(R.array.devices_datasheet_links);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_product_info, container, false);

        // Assigns productInfoList through the generated binding; it must run before setAdapter or
        // the field is still null.
        ButterKnife.bind(this,v);

        piListAdapter = new PIListAdapter();
        productInfoList.setAdapter(piListAdapter);

        // One row per name in array order, so the row position equals the array index that the
        // link methods read.
        for(String deviceName : devicenames ){
            // Only an exact match with the ens210p_disabled string produces a disabled row; every
            // other name is enabled.
            if( deviceName.equals(getResources().getString(R.string.ens210p_disabled)) ){
                piListAdapter.adddevice(deviceName,false);
            }
            else{
                piListAdapter.adddevice(deviceName);
            }
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a missing callback fail at attach time instead of on resume.
        if (context instanceof  IControlCallback){
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is restored when this fragment comes back to the front.
        mControlCallback.setActionbarTitle("Product Info");
    }

    private void openDatasheetLink(int position){
        // position must be a valid index into deviceDatasheets, which holds as long as the arrays
        // stay parallel.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deviceDatasheets[position]));
        startActivity(browserIntent);
    }

    private void openWebLink(int position){
        // Same rule as the datasheet link, using deviceWebLinks.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deviceWebLinks[position]));
        startActivity(browserIntent);
    }



    /**
     * Non-static inner class, so rows can reach getActivity, getResources and the fragment's link
     * methods.
     */
    private class PIListAdapter extends BaseAdapter {

        List<String> deviceNames;
        /**
         * Runs parallel to deviceNames and stores 1 for enabled and 0 for disabled.
         */
        List<Integer> deviceEnabled;

        PIListAdapter(){
            deviceNames = new ArrayList<>();
            deviceEnabled = new ArrayList<>();
        }

        public void adddevice(String deviceName){
            deviceNames.add(deviceName);
            deviceEnabled.add(1);
        }

        /**
         * The boolean is stored as 1 or 0; the other adddevice always stores 1.
         */
        public void adddevice(String deviceName,boolean enable){
            deviceNames.add(deviceName);
            if(enable == true)deviceEnabled.add(1);
            else deviceEnabled.add(0);
        }

        @Override
        public int getCount() {
            return deviceNames.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids shift when entries are added in front.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PIViewHolder vh;

            // A new row is inflated and its child views are cached in a holder stored as the tag;
            // a recycled row reuses that holder and skips the lookups.
            if (convertView == null){
                LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.layout_product_info_listitem, parent, false);

                vh = new PIViewHolder();

                vh.itemName = convertView.findViewById(R.id.product_info_list_item_text);
                vh.websiteLayout = convertView.findViewById(R.id.product_info_website);
                vh.downloadLayout = convertView.findViewById(R.id.product_info_download);

                vh.websiteText = convertView.findViewById(R.id.product_info_website_text);
                vh.websiteImage = convertView.findViewById(R.id.product_info_website_image);
                vh.downloadImage = convertView.findViewById(R.id.product_info_download_image);
                vh.downloadText = convertView.findViewById(R.id.product_info_download_text);


                convertView.setTag(vh);

            }else{
                vh = (PIViewHolder) convertView.getTag();
            }

            // Listeners are set on every bind so recycled rows open the links of their current position
            vh.websiteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PIListonClick(position,v);
                }
            });

            vh.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PIListonClick(position,v);
                }
            });



            // Both branches set every enabled state and tint, so a recycled row that came from a
            // disabled position does not keep its disabled look.
            if(deviceEnabled.get(position)==0){
                vh.itemName.setEnabled(false);
                vh.websiteLayout.setEnabled(false);
                vh.downloadLayout.setEnabled(false);
                vh.downloadText.setEnabled(false);
                vh.websiteText.setEnabled(false);
                vh.websiteImage.setColorFilter(getResources().getColor(R.color.AmsGrayDisabled));
                vh.downloadImage.setColorFilter(getResources().getColor(R.color.AmsGrayDisabled));
            }else{
                vh.itemName.setEnabled(true);
                vh.websiteLayout.setEnabled(true);
                vh.downloadLayout.setEnabled(true);
                vh.downloadText.setEnabled(true);
                vh.websiteText.setEnabled(true);
                vh.websiteImage.setColorFilter(getResources().getColor(R.color.AmsGray));
                vh.downloadImage.setColorFilter(getResources().getColor(R.color.AmsGray));
            }
            vh.itemName.setText(deviceNames.get(position));

            return convertView;
        }

        /**
         * Both row listeners land here, and the clicked view's id decides which link opens; any
         * other id does nothing.
         */
        public void PIListonClick(int position,View v){
            if ( v.getId() == R.id.product_info_website){
                openWebLink(position);
            }
            else if(v.getId() == R.id.product_info_download){
                openDatasheetLink(position);
            }
        }
    }

    /**
     * Holds a row's child views so getView looks each one up only once per inflated row.
     */
    static class PIViewHolder {
        TextView itemName;
        View websiteLayout,downloadLayout;
        TextView websiteText,downloadText;
        ImageView websiteImage,downloadImage;
    }
}
